/*
 * Robolectric tests of binding a device by QR scan and of the SIM card screen, each run under a
 * signed-in account. Each test drives the screens with taps, dialog fields and scanner results,
 * then checks list counts, balance texts and toasts. A scan is played out by answering the scan
 * screen's pending scanner request with a result intent. The calling screen then gets the scan
 * screen's result code and intent. The helpers open, list and row share the SIM screen's
 * RecyclerView, so tests read cards by adapter position.
 */
package com.telvario.vehicle.usanew;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.telvario.vehicle.usanew.mode.model.SIMModel;
import com.telvario.vehicle.usanew.ui.activity.HomeActivity;
import com.telvario.vehicle.usanew.ui.activity.SIMCardActivity;
import com.telvario.vehicle.usanew.ui.activity.ScanDeviceActivity;
import com.telvario.vehicle.usanew.ui.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanAndSimJobsTest extends AppTestCase {

    /**
     * Runs before every test, so each screen below opens for the same signed-in account.
     */
    @Before
    public void login() throws Exception {
        signIn("demo1234", "demo1234");
    }

    @Test
    public void scannedDeviceCodeIsBoundAndListedInSettings() throws Exception {
        SettingActivity settings = start(SettingActivity.class, null);
        RecyclerView list = settings.findViewById(R.id.setting_device_list);
        // Settings starts with three devices; waiting for them lets the later count of four prove
        // that exactly one device was added.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(settings).clickMenuItem(R.id.menu_add_device);
        // The menu action starts the scan screen for a result, and that same intent is given to
        // the scan screen so it runs as if launched from Settings.
        Intent toScan = shadowOf(settings).getNextStartedActivityForResult().intent;
        ScanDeviceActivity scan = start(ScanDeviceActivity.class, toScan);
        // The scanned text is two parts joined by a colon, the form the refusal test below shows
        // the screen checks for.
        scanned(scan, "861234567890999:BINDME01");
        waitFor(scan::isFinishing);
        // Handing the scan screen's result back to Settings is what makes Settings bind the code
        // and reload its list; without it the count stays at three.
        shadowOf(settings).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The bind must also leave HomeActivity's static hasUpdateDevice flag true.
        assertTrue(HomeActivity.hasUpdateDevice);
    }

    @Test
    public void badDeviceCodesAreRefused() throws Exception {
        ScanDeviceActivity scan = start(ScanDeviceActivity.class, null);
        // With no colon, scan_result_invalid is asserted with no wait before it.
        scanned(scan, "861234567890999BINDME01");
        assertEquals(scan.getString(R.string.scan_result_invalid), toast());
        // Each refusal needs a new tap on scan_device_scan so that scanned has a fresh scanner
        // request to answer.
        click(scan, R.id.scan_device_scan);
        // Right form and a known first part but a different second part: the refusal comes only
        // after a wait, as scan_invalid_QR_code.
        scanned(scan, "861234567890999:WRONGONE");
        waitFor(() -> scan.getString(R.string.scan_invalid_QR_code).equals(toast()));
        click(scan, R.id.scan_device_scan);
        // Right second part but an unknown first part gives scan_not_exist.
        scanned(scan, "861234567890000:BINDME01");
        waitFor(() -> scan.getString(R.string.scan_not_exist).equals(toast()));
        // After all three refusals the screen is still open, so nothing is handed back to a
        // caller.
        assertTrue(!scan.isFinishing());
    }

    @Test
    public void simScreenListsCardsAndBalances() throws Exception {
        SIMCardActivity sim = open();
        // Row 0 of the two cards that open waited for shows its number and a 5.00 balance; row 1
        // has 0.00.
        assertEquals("1064912345670", text(row(sim, 0), R.id.m2m_item_sim));
        assertEquals("Balance: 5.00", text(row(sim, 0), R.id.m2m_item_balance));
        assertEquals("Balance: 0.00", text(row(sim, 1), R.id.m2m_item_balance));
    }

    @Test
    public void scannedSimIsAddedToTheList() throws Exception {
        SIMCardActivity sim = open();
        click(sim, R.id.sim_card_add);
        Intent toScan = shadowOf(sim).getNextStartedActivityForResult().intent;
        ScanDeviceActivity scan = start(ScanDeviceActivity.class, toScan);
        scanned(scan, "460001234567899");
        waitFor(scan::isFinishing);
        shadowOf(sim).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        waitFor(() -> list(sim).getAdapter().getItemCount() == 3);
    }

    @Test
    public void topUpMovesTheBalanceAndRefusesBadAmounts() throws Exception {
        SIMCardActivity sim = open();
        View dialog = topUpDialog(sim);
        TextView cost = dialog.findViewById(R.id.sim_top_up_cost);
        // A cost of 0 is refused with top_up_cost_invalid, checked without a wait.
        cost.setText("0");
        dialog.findViewById(R.id.sim_top_up_btn).performClick();
        assertEquals(sim.getString(R.string.top_up_cost_invalid), toast());
        // 200 is more than the USD account holds, so top_up_insufficient_balance is asserted with
        // no wait.
        cost.setText("200");
        dialog.findViewById(R.id.sim_top_up_btn).performClick();
        assertEquals(sim.getString(R.string.top_up_insufficient_balance), toast());
        cost.setText("20");
        dialog.findViewById(R.id.sim_top_up_btn).performClick();
        // A cost of 20 moves the card from 5.00 to 25.00, and the USD account then reads 105.00.
        waitFor(() -> sim.getString(R.string.top_up_success).equals(toast()));
        assertEquals("USD balance: 105.00", text(sim, R.id.sim_balance_usd));
        assertEquals("Balance: 25.00", text(row(sim, 0), R.id.m2m_item_balance));
        // Opening the screen again loads everything anew, so these asserts show the new balances
        // were kept and not only drawn on the old screen.
        SIMCardActivity again = open();
        assertEquals("USD balance: 105.00", text(again, R.id.sim_balance_usd));
        assertEquals("Balance: 25.00", text(row(again, 0), R.id.m2m_item_balance));

        // CNY goes from the 500.00 that open asserts to 480.00 for a cost of 20, while USD stays
        // at 105.00.
        View cny = topUpDialog(again); // paid from CNY when CNY is picked
        ((RadioGroup) cny.findViewById(R.id.sim_top_up_group)).check(R.id.sim_top_up_cny);
        ((TextView) cny.findViewById(R.id.sim_top_up_cost)).setText("20");
        cny.findViewById(R.id.sim_top_up_btn).performClick();
        waitFor(() -> "CNY balance: 480.00".equals(text(again, R.id.sim_balance_cny)));
        // SIMModel reads the account directly; its balances come as hundredths, 48000 for 480.00
        // and 10500 for 105.00.
        assertEquals("48000", reply(r -> new SIMModel().getAccountBalance("CNY", r)));
        assertEquals("10500", reply(r -> new SIMModel().getAccountBalance("USD", r)));
    }

    /** The top-up's reply comes after its dialog is gone (as when the screen is destroyed). */
    @Test
    public void topUpReplyAfterTheDialogIsGone() throws Exception {
        SIMCardActivity sim = open();
        View dialog = topUpDialog(sim);
        ((TextView) dialog.findViewById(R.id.sim_top_up_cost)).setText("20");
        dialog.findViewById(R.id.sim_top_up_btn).performClick();
        FragmentManager fragments = sim.getSupportFragmentManager();
        // Removing the dialog fragment by its tag with commitNow takes it away at once, before the
        // top-up reply can arrive.
        fragments.beginTransaction().remove(fragments.findFragmentByTag("SIMTopUpFragment")).commitNow();
        // The pending reply now lands with no dialog left to show it in.
        settle();
        // The charge still reaches the account: USD reads 10500, the same value as after the 20
        // top-up in the test above.
        assertEquals("10500", reply(r -> new SIMModel().getAccountBalance("USD", r)));
    }

    /** Opens the top-up dialog of the first SIM card. */
    private static View topUpDialog(SIMCardActivity sim) throws Exception {
        // Tapping m2m_item_top_up on the first card shows the fragment tagged SIMTopUpFragment,
        // and its view is returned.
        row(sim, 0).findViewById(R.id.m2m_item_top_up).performClick();
        return dialog(sim, "SIMTopUpFragment");
    }

    /** The trial is tapped twice before the reply: one is granted, the other refused. */
    @Test
    public void freeTrialIsGrantedOnce() throws Exception {
        SIMCardActivity sim = open();
        // Both taps go in before any reply comes back.
        row(sim, 1).findViewById(R.id.m2m_item_try).performClick();
        row(sim, 1).findViewById(R.id.m2m_item_try).performClick();
        // One tap must end in sim_word_not_free, and the other must raise row 1 from 0.00 to 1.00.
        waitFor(() -> sim.getString(R.string.sim_word_not_free).equals(toast())
                && "Balance: 1.00".equals(text(row(sim, 1), R.id.m2m_item_balance)));
    }

    @Test
    public void smsGoesThroughTheRelay() throws Exception {
        SIMCardActivity sim = open();
        row(sim, 0).findViewById(R.id.m2m_item_sms).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sim_sms_text)).setText("STATUS#");
        // positive() confirms the dialog, which sends the text.
        positive();
        waitFor(() -> sim.getString(R.string.sms_send_success).equals(toast()));
        // The server's SMS log keeps each relayed message as JSON; the first entry must hold the
        // card's IMSI and the typed text.
        assertEquals("460001234567890", server.smsLog().get(0).optString("IMSI"));
        assertEquals("STATUS#", server.smsLog().get(0).optString("Msg"));
    }

    /** Hands the text to the screen as the zxing scanner returns it for the scan the screen asked for. */
    private static void scanned(Activity scan, String text) {
        // The screen must already have asked for a scan; its next started-for-result intent is
        // that request, and it is answered with RESULT_OK and the text under zxing's result key.
        Intent asked = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
    }

    /**
     * Opens the SIM screen and waits until both cards are listed and both account balances have
     * arrived.
     */
    private static SIMCardActivity open() throws Exception {
        SIMCardActivity sim = start(SIMCardActivity.class, null);
        TextView cny = sim.findViewById(R.id.sim_balance_cny), usd = sim.findViewById(R.id.sim_balance_usd);
        // Each balance comes by its own reply and reads 0.00 until then (the account's are not 0).
        waitFor(() -> list(sim).getAdapter().getItemCount() == 2 && arrived(cny) && arrived(usd));
        // Only CNY is checked here; each test asserts the USD value it needs.
        assertEquals("CNY balance: 500.00", cny.getText().toString());
        return sim;
    }

    private static boolean arrived(TextView balance) {
        String text = balance.getText().toString();
        // A balance counts as arrived when it is not empty and does not end in " 0.00": "CNY
        // balance: 500.00" passes, "CNY balance: 0.00" does not.
        return !text.isEmpty() && !text.endsWith(" 0.00");
    }

    private static RecyclerView list(Activity sim) {
        return sim.findViewById(R.id.sim_card_list);
    }

    private static View row(Activity sim, int position) {
        RecyclerView list = list(sim);
        // The list is measured and laid out by hand in a 1000 by 2000 box so that view holders
        // exist; findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
