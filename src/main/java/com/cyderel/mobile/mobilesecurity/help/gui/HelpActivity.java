/*
 * Fills one shared help layout with the help text for whichever screen opened it, chosen by the
 * "callerActivity" string extra. onCreate inflates R.layout.activity_help, and each onResume calls
 * setupHelpString. That method matches the extra against activity names and localized label
 * strings, then hands off to exactly one setup method. Each setup method looks up views by id,
 * sets string resources, and makes the matching sections visible. The main-screen help also builds
 * styled support entries whose click handlers start dial or browser intents from the link
 * constants. Back and Up either return to CyderelMobileInternetSecurityActivity or just finish
 * this activity.
 */
package com.cyderel.mobile.mobilesecurity.help.gui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.mobile.mobilesecurity.AppUtils;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;

import java.util.Locale;

/**
 * Shows help screens (Antivirus, AntiTheft)
 */
public class HelpActivity extends AppCompatActivity
{
    /**
     * Each link constant is AccountWebServiceURL.BACKEND_URL_BASE with a fixed query fragment
     * appended. The four CURATEL constants differ only in clicktype (6 to 9). They are passed
     * through AppUtils.appendLanguage before being opened.
     */
    public static final String CURATEL_LIVE_SUPPORT_LINK =
            AccountWebServiceURL.BACKEND_URL_BASE + "affiliate=affiliateone&clicktype=6";

    public static final String CURATEL_MANAGER_LINK =
            AccountWebServiceURL.BACKEND_URL_BASE + "affiliate=affiliateone&clicktype=7";

    public static final String CURATEL_MY_ACCOUNT_LINK =
            AccountWebServiceURL.BACKEND_URL_BASE + "affiliate=affiliateone&clicktype=8";

    public static final String CURATEL_UPGRADE_LINK =
            AccountWebServiceURL.BACKEND_URL_BASE + "affiliate=affiliateone&clicktype=9";

    /**
     * Shares clicktype=8 with CURATEL_MY_ACCOUNT_LINK but uses a different affiliate value. It is
     * opened only from setupMainScreenHelpFastSpped.
     */
    public static final String FASTSPEED_MY_ACCOUNT_LINK =
            AccountWebServiceURL.BACKEND_URL_BASE + "affiliate=operatortwo&clicktype=8";

    /**
     * Opens the support chat page in an external browser through an ACTION_VIEW intent. Like any
     * ClickableSpan, it reacts to taps only when set on text in a TextView that has a
     * LinkMovementMethod.
     */
    public ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // startActivity throws ActivityNotFoundException if no installed app can handle the
            // VIEW intent for this URI.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.vendor.example/Main/Chat/frmClientChat.aspx?config=0"));
            startActivity(browserIntent);
        }
    };

    /**
     * Builds the antivirus help page. The title and the first paragraph are set directly, the
     * paragraphs go into help_view2 to help_view6, and layouts 2 to 6 are made visible. The method
     * only sets text and shows views, so calling it again on a later onResume gives the same
     * result.
     */
    private void setupAVHelpScreen() {
        TextView antivirusTitleParagraph1 = (TextView) findViewById(R.id.help_view_title1);
        TextView antivirusParagraph1 = (TextView) findViewById(R.id.help_view1);
        TextView antivirusParagraph2 = (TextView) findViewById(R.id.help_view2);
        TextView antivirusParagraph3 = (TextView) findViewById(R.id.help_view3);
        TextView antivirusParagraph4 = (TextView) findViewById(R.id.help_view4);
        TextView antivirusParagraph5 = (TextView) findViewById(R.id.help_view5);
        TextView antivirusParagraph6 = (TextView) findViewById(R.id.help_view6);

        LinearLayout helpLayout2 = (LinearLayout) findViewById(R.id.help_layout2);
        LinearLayout helpLayout3 = (LinearLayout) findViewById(R.id.help_layout3);
        LinearLayout helpLayout4 = (LinearLayout) findViewById(R.id.help_layout4);
        LinearLayout helpLayout5 = (LinearLayout) findViewById(R.id.help_layout5);
        LinearLayout helpLayout6 = (LinearLayout) findViewById(R.id.help_layout6);

        antivirusTitleParagraph1.setText(R.string.help_AV_title1);
        antivirusParagraph1.setText(R.string.help_AV1);

        antivirusTitleParagraph1.setVisibility(View.VISIBLE);
        antivirusParagraph1.setVisibility(View.VISIBLE);

        helpLayout2.setVisibility(View.VISIBLE);
        antivirusParagraph2.setText(R.string.help_AV_paragraph2);

        helpLayout3.setVisibility(View.VISIBLE);
        antivirusParagraph3.setText(R.string.help_AV_paragraph3);
        antivirusParagraph4.setText(R.string.help_AV_paragraph4);

        helpLayout4.setVisibility(View.VISIBLE);
        antivirusParagraph5.setText(R.string.help_AV_paragraph5);

        helpLayout5.setVisibility(View.VISIBLE);
        antivirusParagraph6.setText(R.string.help_AV_paragraph6);

        helpLayout6.setVisibility(View.VISIBLE);
        // The indicator is looked up inside helpLayout6, so help_indicator6 must be a descendant
        // of that layout or the lookup returns null. Hiding it leaves the last section without an
        // indicator image.
        final ImageView helpIndicator6 = (ImageView) helpLayout6.findViewById(R.id.help_indicator6);
        helpIndicator6.setVisibility(View.GONE);
    }

    /**
     * Antitheft help uses the same slots as the antivirus page but stops at help_view5 and
     * help_layout5. Views past those keep whatever state the layout gives them.
     */
    private void setupAntitheftHelpScreen() {
        TextView antitheftTitleParagraph1 = (TextView) findViewById(R.id.help_view_title1);
        TextView antitheftParagraph1 = (TextView) findViewById(R.id.help_view1);

        antitheftTitleParagraph1.setText(R.string.help_antitheft_title);
        antitheftParagraph1.setText(R.string.help_antitheft);

        antitheftTitleParagraph1.setVisibility(View.VISIBLE);
        antitheftParagraph1.setVisibility(View.VISIBLE);

        TextView antitheftParagraph2 = (TextView) findViewById(R.id.help_view2);
        TextView antitheftParagraph3 = (TextView) findViewById(R.id.help_view3);
        TextView antitheftParagraph4 = (TextView) findViewById(R.id.help_view4);
        TextView antitheftParagraph5 = (TextView) findViewById(R.id.help_view5);

        LinearLayout helpLayout2 = (LinearLayout) findViewById(R.id.help_layout2);
        LinearLayout helpLayout3 = (LinearLayout) findViewById(R.id.help_layout3);
        LinearLayout helpLayout4 = (LinearLayout) findViewById(R.id.help_layout4);
        LinearLayout helpLayout5 = (LinearLayout) findViewById(R.id.help_layout5);

        helpLayout2.setVisibility(View.VISIBLE);
        antitheftParagraph2.setText(R.string.help_antitheft_paragraph1);

        helpLayout3.setVisibility(View.VISIBLE);
        antitheftParagraph3.setText(R.string.help_antitheft_paragraph2);
        antitheftParagraph4.setText(R.string.help_antitheft_paragraph3);

        helpLayout4.setVisibility(View.VISIBLE);
        antitheftParagraph5.setText(R.string.help_antitheft_paragraph4);

        helpLayout5.setVisibility(View.VISIBLE);
    }

    /**
     * Same slot pattern as setupAntitheftHelpScreen, filled with the SMS command strings. It is
     * reached only when the caller string contains the localized R.string.sms_commands label and
     * not the antitheft label, since that one is tested first.
     */
    private void setupAntitheftSMSCommandsScreen() {
        TextView antitheftTitleParagraph1 = (TextView) findViewById(R.id.help_view_title1);
        TextView antitheftParagraph1 = (TextView) findViewById(R.id.help_view1);

        antitheftTitleParagraph1.setText(R.string.help_antitheft_title_sms_commands);
        antitheftParagraph1.setText(R.string.help_antitheft_sms_commands);

        antitheftTitleParagraph1.setVisibility(View.VISIBLE);
        antitheftParagraph1.setVisibility(View.VISIBLE);

        TextView antitheftParagraph2 = (TextView) findViewById(R.id.help_view2);
        TextView antitheftParagraph3 = (TextView) findViewById(R.id.help_view3);
        TextView antitheftParagraph4 = (TextView) findViewById(R.id.help_view4);
        TextView antitheftParagraph5 = (TextView) findViewById(R.id.help_view5);

        LinearLayout helpLayout2 = (LinearLayout) findViewById(R.id.help_layout2);
        LinearLayout helpLayout3 = (LinearLayout) findViewById(R.id.help_layout3);
        LinearLayout helpLayout4 = (LinearLayout) findViewById(R.id.help_layout4);
        LinearLayout helpLayout5 = (LinearLayout) findViewById(R.id.help_layout5);

        helpLayout2.setVisibility(View.VISIBLE);
        antitheftParagraph2.setText(R.string.help_antitheft_sms_commands_p1);

        helpLayout3.setVisibility(View.VISIBLE);
        antitheftParagraph3.setText(R.string.help_antitheft_sms_commands_p2);
        antitheftParagraph4.setText(R.string.help_antitheft_sms_commands_p3);

        helpLayout4.setVisibility(View.VISIBLE);
        antitheftParagraph5.setText(R.string.help_antitheft_sms_commands_p4);

        helpLayout5.setVisibility(View.VISIBLE);
    }

    /**
     * Restore help fills only the title and first paragraph; no numbered layouts are touched.
     */
    private void setupBackupRestoreScreenHelp() {
        TextView backupRestoreParagraphFirstTitle = (TextView) findViewById(R.id.help_view_title1);
        TextView backupRestoreParagraphFirst = (TextView) findViewById(R.id.help_view1);

        backupRestoreParagraphFirstTitle.setText(R.string.help_backup_paragraph_restore_title);
        backupRestoreParagraphFirst.setText(R.string.help_backup_restore_paragraph);

        backupRestoreParagraphFirstTitle.setVisibility(View.VISIBLE);
        backupRestoreParagraphFirst.setVisibility(View.VISIBLE);
    }


    /**
     * Backup help fills only the title and first paragraph, the same shape as the restore page but
     * with different strings.
     */
    private void setupBackupScreenHelp() {
        TextView backupParagraphFirstTitle = (TextView) findViewById(R.id.help_view_title1);
        TextView backupParagraphFirst = (TextView) findViewById(R.id.help_view1);

        backupParagraphFirstTitle.setText(R.string.help_backup_paragraph_first_title);
        backupParagraphFirst.setText(R.string.help_backup_paragraph_first);

        backupParagraphFirstTitle.setVisibility(View.VISIBLE);
        backupParagraphFirst.setVisibility(View.VISIBLE);
    }

    /**
     * Only the title and help_view1 receive text and become visible here. The later view lookups
     * do not change what is shown.
     */
    private void setupCallManagerHelpLogs() {
        TextView callManagerLogsTitle = (TextView) findViewById(R.id.help_view_title1);
        TextView callManagerLogsTitle1 = (TextView) findViewById(R.id.help_view1);
        TextView callManagerLogsTitle2 = (TextView) findViewById(R.id.help_view2);
        TextView callManagerLogsParagraph1 = (TextView) findViewById(R.id.help_view3);
        TextView callManagerLogsParagraph2 = (TextView) findViewById(R.id.help_view4);

        LinearLayout helpLayout2 = (LinearLayout) findViewById(R.id.help_layout2);
        LinearLayout helpLayout3 = (LinearLayout) findViewById(R.id.help_layout3);
        LinearLayout helpLayout4 = (LinearLayout) findViewById(R.id.help_layout4);

        callManagerLogsTitle.setText(R.string.help_call_manager_logs_paragraph_title);
        callManagerLogsTitle1.setText(R.string.help_call_manager_logs);
        callManagerLogsTitle.setVisibility(View.VISIBLE);
        callManagerLogsTitle1.setVisibility(View.VISIBLE);
    }

    /**
     * Call manager help fills the title, paragraph 1, help_view2 to help_view4, and layouts 2 to
     * 4. It is chosen when the caller string contains the localized R.string.blacklist label.
     */
    private void setupCallManagerHelpScreen() {
        TextView callManagerFirstParagraphTitle = (TextView) findViewById(R.id.help_view_title1);
        TextView callManagerFirstParagraph = (TextView) findViewById(R.id.help_view1);

        callManagerFirstParagraphTitle.setText(R.string.help_call_manager_first_paragraph_title);
        callManagerFirstParagraph.setText(R.string.help_call_manager_first_paragraph);

        callManagerFirstParagraphTitle.setVisibility(View.VISIBLE);
        callManagerFirstParagraph.setVisibility(View.VISIBLE);

        TextView callManagerParagraph2 = (TextView) findViewById(R.id.help_view2);
        TextView callManagerParagraph3 = (TextView) findViewById(R.id.help_view3);
        TextView callManagerParagraph4 = (TextView) findViewById(R.id.help_view4);

        LinearLayout helpLayout2 = (LinearLayout) findViewById(R.id.help_layout2);
        LinearLayout helpLayout3 = (LinearLayout) findViewById(R.id.help_layout3);
        LinearLayout helpLayout4 = (LinearLayout) findViewById(R.id.help_layout4);

        helpLayout2.setVisibility(View.VISIBLE);
        callManagerParagraph2.setText(R.string.help_call_manager_paragraph2);

        helpLayout3.setVisibility(View.VISIBLE);
        callManagerParagraph3.setText(R.string.help_call_manager_paragraph3);
        callManagerParagraph4.setText(R.string.help_call_manager_paragraph4);

        helpLayout4.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches to exactly one setup method, or to none in ISP mode, using the caller string that
     * the opening screen put in the intent. It runs from onResume, so it depends on setContentView
     * having already run in onCreate.
     */
    private void setupHelpString() {
        // getStringExtra returns null when the extra is absent, and the contains calls below would
        // then throw NullPointerException. Every caller must put a "callerActivity" string.
        String callerActivityIntent = getIntent().getStringExtra("callerActivity");

        if (AccountWebServiceUtils.isISP) {
            // No help screen is set up in ISP mode
            if (callerActivityIntent.contains("AntivirusActivity"))
                ;
            else if (callerActivityIntent.contains("AntitheftActivity"))
                ;
            else if (callerActivityIntent.contains("SpamfilterActivity"))
                ;
            else if (callerActivityIntent.contains("SettingsActivity"))
                ;
            else if (callerActivityIntent.contains("ParentalActivity"))
                ;
            else if (callerActivityIntent.contains("Backup"))
                ;
        } else {
            // Tests run in order and the first match wins. For example, a caller string containing
            // both "AntivirusActivity" and the antitheft label gets the antivirus page. Some tests
            // use fixed class-name text, while others compare against localized resource labels,
            // so those depend on the device language matching the caller's text.
            if (callerActivityIntent.contains("AntivirusActivity"))
                setupAVHelpScreen();
            else if (callerActivityIntent.contains(this.getResources().getString(R.string.antitheft)))
                setupAntitheftHelpScreen();
            else if (callerActivityIntent.contains(this.getResources().getString( R.string.sms_commands)))
                setupAntitheftSMSCommandsScreen();
            else if (callerActivityIntent.contains(this.getResources().getString( R.string.blacklist)))
                setupCallManagerHelpScreen();
            else if (callerActivityIntent.contains(this.getResources().getString(R.string.logs)))
                setupCallManagerHelpLogs();
            else if (callerActivityIntent.contains("SettingsActivity"))
                setupSettingsHelpScreen();
            else if (callerActivityIntent.contains("ParentalActivity"))
                setupPACHelpScreen();
            else if (callerActivityIntent.contains(this.getResources().getString( R.string.backup_tab_title_label)))
                setupBackupScreenHelp();
            else if (callerActivityIntent.contains(this.getResources().getString( R.string.backup_online_drive_title_label)))
                setupBackupRestoreScreenHelp();
            else
                setupMainScreenHelp();
        }
    }

    /**
     * Builds the main-screen help: the top title and paragraph, a "menu" section, a third section
     * chosen below, then eight subtitle paragraphs in layouts 2 to 9. The dividers are shown only
     * on this page.
     */
    private void setupMainScreenHelp()
    {
        TextView helpTitle = (TextView) findViewById(R.id.help_view_title1);
        TextView helpParagraph1 = (TextView) findViewById(R.id.help_view1);

        // The cast to View is redundant, because findViewById already returns a View here. The
        // dividers frame the top sections of the main help page.
        View helpDivider = (View) findViewById(R.id.help_first_divider);
        View helpDivider2 = (View) findViewById(R.id.help_second_divider);

        helpDivider.setVisibility(View.VISIBLE);
        helpDivider2.setVisibility(View.VISIBLE);

        helpTitle.setText(R.string.main_screen_top_paragraph_title);
        helpParagraph1.setText(R.string.main_screen_help_paragraph_top);

        helpTitle.setVisibility(View.VISIBLE);
        helpParagraph1.setVisibility(View.VISIBLE);

        TextView helpTitle2 = (TextView) findViewById(R.id.help_view_title2);
        TextView helpParagraph2 = (TextView) findViewById(R.id.help_p2);

        helpTitle2.setText(R.string.label_menu);
        helpParagraph2.setText(R.string.main_screen_paragraph_bottom);

        helpTitle2.setVisibility(View.VISIBLE);
        helpParagraph2.setVisibility(View.VISIBLE);

        // Picks what fills the third section: the generic help paragraph in help_view_title3 and
        // help_p3, the setupMainScreenHelpFastSpped contact block, or one of the two
        // setupMainScreenHelpCurate variants.
        if ("none".compareTo("operatorone") != 0
                && "vendor".compareTo("operatortwo") != 0) {
            TextView helpTitle3 = (TextView) findViewById(R.id.help_view_title3);
            TextView helpParagraph3 = (TextView) findViewById(R.id.help_p3);

            helpTitle3.setText(R.string.title_activity_help);
            helpParagraph3.setText(R.string.help_AV_paragraph7);

            helpTitle3.setVisibility(View.VISIBLE);
            helpParagraph3.setVisibility(View.VISIBLE);
        } else if ("vendor".compareTo("operatortwo") == 0) {
            setupMainScreenHelpFastSpped();
        } else if (Locale.getDefault().getDisplayLanguage().compareTo("español") != 0) {
            setupMainScreenHelpCuratelEN();
        } else {
            setupMainScreenHelpCuratelES();
        }

        // help_view2 to help_view9 are filled in order from main_screen_help_paragraph2 to
        // paragraph9, so paragraph N goes into help_view N.
        TextView helpSubtitleParagraph1 = (TextView) findViewById(R.id.help_view2);
        TextView helpSubtitleParagraph2 = (TextView) findViewById(R.id.help_view3);
        TextView helpSubtitleParagraph3 = (TextView) findViewById(R.id.help_view4);
        TextView helpSubtitleParagraph4 = (TextView) findViewById(R.id.help_view5);
        TextView helpSubtitleParagraph5 = (TextView) findViewById(R.id.help_view6);
        TextView helpSubtitleParagraph6 = (TextView) findViewById(R.id.help_view7);
        TextView helpSubtitleParagraph7 = (TextView) findViewById(R.id.help_view8);
        TextView helpSubtitleParagraph8 = (TextView) findViewById(R.id.help_view9);

        LinearLayout helpLayout2 = (LinearLayout) findViewById(R.id.help_layout2);
        LinearLayout helpLayout3 = (LinearLayout) findViewById(R.id.help_layout3);
        LinearLayout helpLayout4 = (LinearLayout) findViewById(R.id.help_layout4);
        LinearLayout helpLayout5 = (LinearLayout) findViewById(R.id.help_layout5);
        LinearLayout helpLayout6 = (LinearLayout) findViewById(R.id.help_layout6);
        LinearLayout helpLayout7 = (LinearLayout) findViewById(R.id.help_layout7);
        LinearLayout helpLayout8 = (LinearLayout) findViewById(R.id.help_layout8);
        LinearLayout helpLayout9 = (LinearLayout) findViewById(R.id.help_layout9);

        helpLayout2.setVisibility(View.VISIBLE);
        helpSubtitleParagraph1.setText(R.string.main_screen_help_paragraph2);

        helpLayout3.setVisibility(View.VISIBLE);
        helpSubtitleParagraph2.setText(R.string.main_screen_help_paragraph3);
        // setPadding takes raw pixels, so the 20 below is not scaled by screen density. On a 2x
        // density screen it shows as about 10dp.
        helpSubtitleParagraph3.setText(R.string.main_screen_help_paragraph4);
        // Add bottom padding below this paragraph
        helpSubtitleParagraph3.setPadding(helpSubtitleParagraph3.getPaddingLeft(), helpSubtitleParagraph3.getPaddingTop(),
                helpSubtitleParagraph3.getPaddingRight(), 20);

        helpLayout4.setVisibility(View.VISIBLE);
        helpSubtitleParagraph4.setText(R.string.main_screen_help_paragraph5);

        helpLayout5.setVisibility(View.VISIBLE);
        helpSubtitleParagraph5.setText(R.string.main_screen_help_paragraph6);

        helpLayout6.setVisibility(View.VISIBLE);
        helpSubtitleParagraph6.setText(R.string.main_screen_help_paragraph7);

        helpLayout7.setVisibility(View.VISIBLE);
        // Uses the same literal comparison as the FastSpeed branch above, so paragraph 8 and the
        // contact block stay on matching variants.
        if ("vendor".compareTo("operatortwo") == 0)
            helpSubtitleParagraph7.setText(R.string.main_screen_help_paragraph8_FastSpeed);
        else
            helpSubtitleParagraph7.setText(R.string.main_screen_help_paragraph8);

        helpLayout8.setVisibility(View.VISIBLE);
        helpSubtitleParagraph8.setText(R.string.main_screen_help_paragraph9);
        // Add padding to the last paragraph
        helpSubtitleParagraph8.setPadding(helpSubtitleParagraph8.getPaddingLeft(), helpSubtitleParagraph8.getPaddingTop(),
                helpSubtitleParagraph8.getPaddingRight(), 20);

        // help_layout9 is only made visible and gets no text of its own here.
        helpLayout9.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the support section with English span offsets. The numeric ranges assume the English
     * wording of each string resource. setSpan throws IndexOutOfBoundsException if a range ends
     * past the string, so shortening a translation can crash this screen. Each entry's whole
     * TextView is the tap target, because it uses setOnClickListener rather than a ClickableSpan.
     */
    private void setupMainScreenHelpCuratelEN() {
        TextView helpTitle = (TextView) findViewById(R.id.help_view_title3);
        String translatedText = getString(R.string.main_screen_curatel_support_title);
        Spannable formattedText;

        // A fresh SpannableString is built for each entry. The formattedText variable is reused,
        // but no span carries over between entries.
        formattedText = new SpannableString(translatedText);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, translatedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        helpTitle.setText(formattedText);
        helpTitle.setVisibility(View.VISIBLE);

        TextView linkPhone = (TextView) findViewById(R.id.help_curatel_support_phone);
        translatedText = getString(R.string.main_screen_curatel_support_p1);
        formattedText = new SpannableString(translatedText);
        // Bold and red cover indices 11 to 26, which is 16 characters, since the end index is
        // exclusive. The string must be at least 27 characters long.
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 11, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.RED), 11, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkPhone.setText(formattedText);
        linkPhone.setVisibility(View.VISIBLE);
        // Tapping anywhere on the line opens the dialer with a fixed number through ACTION_DIAL.
        // This fills in the number but does not place the call.
        linkPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:1(800)555-0100"));
                startActivity(intent);
            }
        });

        TextView linkLiveChat = (TextView) findViewById(R.id.help_curatel_support_live_chat);
        translatedText = getString(R.string.main_screen_curatel_support_p2);
        formattedText = new SpannableString(translatedText);
        // Indices 0 to 15 (16 characters) get 1.3 times the size, bold and black. Red bold then
        // covers 16 to 23, indices 24 to 34 stay plain, and the underline runs from 35 to the end.
        // For a 60-character string, that underline covers 35 to 59.
        formattedText.setSpan(new RelativeSizeSpan(1.3f), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.RED), 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A flags value of 0 is used instead of SPAN_EXCLUSIVE_EXCLUSIVE. The text is an immutable
        // SpannableString, so nothing is ever inserted at the span edges.
        formattedText.setSpan(new UnderlineSpan(), 35, translatedText.length(), 0);
        linkLiveChat.setText(formattedText);
        linkLiveChat.setVisibility(View.VISIBLE);
        linkLiveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is rebuilt on every tap, so appendLanguage sees the language state
                // current at tap time, not the one at setup.
                String url = AppUtils.appendLanguage(CURATEL_LIVE_SUPPORT_LINK);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        TextView linkManager = (TextView) findViewById(R.id.help_curatel_support_manager);
        translatedText = getString(R.string.main_screen_curatel_support_p3);
        formattedText = new SpannableString(translatedText);
        formattedText.setSpan(new RelativeSizeSpan(1.3f), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Underlines the last 30 characters, whatever the string's length. For example, a
        // 70-character text is underlined from 40 to 69. A string shorter than 30 gives a negative
        // start and setSpan throws.
        formattedText.setSpan(new UnderlineSpan(), translatedText.length() - 30, translatedText.length(), 0);
        linkManager.setText(formattedText);
        linkManager.setVisibility(View.VISIBLE);
        linkManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppUtils.appendLanguage(CURATEL_MANAGER_LINK);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        TextView linkMyAccount = (TextView) findViewById(R.id.help_curatel_support_my_account);
        translatedText = getString(R.string.main_screen_curatel_support_p4);
        formattedText = new SpannableString(translatedText);
        // The heading here is 20 characters (0 to 19). Red bold starts at 21, so index 20 is left
        // unstyled, and the underline starts at 43.
        formattedText.setSpan(new RelativeSizeSpan(1.3f), 0, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.RED), 21, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 21, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new UnderlineSpan(), 43, translatedText.length(), 0);
        linkMyAccount.setText(formattedText);
        linkMyAccount.setVisibility(View.VISIBLE);
        linkMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppUtils.appendLanguage(CURATEL_MY_ACCOUNT_LINK);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        TextView linkUpgrade = (TextView) findViewById(R.id.help_curatel_support_upgrade);
        translatedText = getString(R.string.main_screen_curatel_support_p5);
        formattedText = new SpannableString(translatedText);
        // The header covers 0 to 25, red bold covers 26 to 34 directly after it, and the underline
        // runs from 49 to the end. The string must be at least 49 characters long.
        formattedText.setSpan(new RelativeSizeSpan(1.3f), 0, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.RED), 26, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 26, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new UnderlineSpan(), 49, translatedText.length(), 0);
        linkUpgrade.setText(formattedText);
        linkUpgrade.setVisibility(View.VISIBLE);
        linkUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppUtils.appendLanguage(CURATEL_UPGRADE_LINK);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Same structure, click targets and intents as setupMainScreenHelpCuratelEN, but the span
     * offsets fit the Spanish wording of the same string resources. The views, resources and
     * handlers are identical, so only the index ranges differ.
     */
    private void setupMainScreenHelpCuratelES() {
        TextView helpTitle = (TextView) findViewById(R.id.help_view_title3);
        String translatedText = getString(R.string.main_screen_curatel_support_title);
        Spannable formattedText;

        formattedText = new SpannableString(translatedText);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, translatedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        helpTitle.setText(formattedText);
        helpTitle.setVisibility(View.VISIBLE);

        TextView linkPhone = (TextView) findViewById(R.id.help_curatel_support_phone);
        translatedText = getString(R.string.main_screen_curatel_support_p1);
        formattedText = new SpannableString(translatedText);
        // Spanish phone line: red bold covers 16 to 32. This phone entry gets no size or black
        // spans.
        formattedText.setSpan(new ForegroundColorSpan(Color.RED), 16, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 16, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkPhone.setText(formattedText);
        linkPhone.setVisibility(View.VISIBLE);
        linkPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:1(800)555-0100"));
                startActivity(intent);
            }
        });

        TextView linkLiveChat = (TextView) findViewById(R.id.help_curatel_support_live_chat);
        translatedText = getString(R.string.main_screen_curatel_support_p2);
        formattedText = new SpannableString(translatedText);
        // The Spanish live chat header is much longer than the English one: 51 characters, 0 to
        // 50. Red bold covers 56 to 65, and the underline starts at 100, so the string needs at
        // least 100 characters.
        formattedText.setSpan(new RelativeSizeSpan(1.3f), 0, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.RED), 56, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 56, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new UnderlineSpan(), 100, translatedText.length(), 0);
        linkLiveChat.setText(formattedText);
        linkLiveChat.setVisibility(View.VISIBLE);
        linkLiveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppUtils.appendLanguage(CURATEL_LIVE_SUPPORT_LINK);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        TextView linkManager = (TextView) findViewById(R.id.help_curatel_support_manager);
        translatedText = getString(R.string.main_screen_curatel_support_p3);
        formattedText = new SpannableString(translatedText);
        // Header 0 to 26. The underline again takes the last 30 characters, as in the English
        // variant.
        formattedText.setSpan(new RelativeSizeSpan(1.3f), 0, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new UnderlineSpan(), translatedText.length() - 30, translatedText.length(), 0);
        linkManager.setText(formattedText);
        linkManager.setVisibility(View.VISIBLE);
        linkManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppUtils.appendLanguage(CURATEL_MANAGER_LINK);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        TextView linkMyAccount = (TextView) findViewById(R.id.help_curatel_support_my_account);
        translatedText = getString(R.string.main_screen_curatel_support_p4);
        formattedText = new SpannableString(translatedText);
        formattedText.setSpan(new RelativeSizeSpan(1.3f), 0, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Header 0 to 20, then a plain gap of 21 to 27, red bold 28 to 36, and an underline from
        // 51 to the end.
        formattedText.setSpan(new ForegroundColorSpan(Color.RED), 28, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 28, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new UnderlineSpan(), 51, translatedText.length(), 0);
        linkMyAccount.setText(formattedText);
        linkMyAccount.setVisibility(View.VISIBLE);
        linkMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppUtils.appendLanguage(CURATEL_MY_ACCOUNT_LINK);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        TextView linkUpgrade = (TextView) findViewById(R.id.help_curatel_support_upgrade);
        translatedText = getString(R.string.main_screen_curatel_support_p5);
        formattedText = new SpannableString(translatedText);
        formattedText.setSpan(new RelativeSizeSpan(1.3f), 0, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Header 0 to 24, plain 25 to 29, red bold 30 to 39, and an underline from 54 onward.
        formattedText.setSpan(new ForegroundColorSpan(Color.RED), 30, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 30, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new UnderlineSpan(), 54, translatedText.length(), 0);
        linkUpgrade.setText(formattedText);
        linkUpgrade.setVisibility(View.VISIBLE);
        linkUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppUtils.appendLanguage(CURATEL_UPGRADE_LINK);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Fills the three contact entries used by the FastSpeed branch. The phone line uses a
     * ClickableSpan on its tail, so only that part responds to taps. The email line has no click
     * handling. The account line opens FASTSPEED_MY_ACCOUNT_LINK on a tap anywhere.
     */
    private void setupMainScreenHelpFastSpped()
    {
        TextView linkPhone = (TextView) findViewById(R.id.fastspeed_phone_number);
        String translatedText = getString(R.string.fastspeed_phone_number_contact);
        SpannableString stringSpanBuilder = new SpannableString(translatedText);

        // Only the first 10 characters are enlarged, while bold and black extend to index 29. The
        // string must be at least 30 characters long, or these setSpan calls throw.
        stringSpanBuilder.setSpan(new RelativeSizeSpan(1.3f), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringSpanBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringSpanBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Characters from 30 to the end become a tappable region that opens the support chat page.
        // This is the same target as the clickableSpan field, but as a separate instance.
        stringSpanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.vendor.example/Main/Chat/frmClientChat.aspx?config="+"0"));
                startActivity(browserIntent);
            }
        }, 30, translatedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Red and bold italic cover the same tail as the clickable span, so the tappable part
        // stands out from the black bold lead-in.
        stringSpanBuilder.setSpan(new ForegroundColorSpan(Color.RED), 30, translatedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringSpanBuilder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 30, translatedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        linkPhone.setText(stringSpanBuilder);
        linkPhone.setVisibility(View.VISIBLE);
        // LinkMovementMethod is what routes touch events to the ClickableSpan. Without it, tapping
        // the tail would do nothing.
        linkPhone.setMovementMethod(LinkMovementMethod.getInstance());

        TextView linkMail = (TextView) findViewById(R.id.fastspeed_email_contact);
        translatedText = getString(R.string.fastspeed_support_email);
        SpannableString formattedText = new SpannableString(translatedText);
        // Size and bold cover 0 to 29. The color switches from black (0 to 6) to red (7 to 29),
        // and characters from 30 onward get no spans.
        formattedText.setSpan(new RelativeSizeSpan(1.3f), 0, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.RED), 7, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkMail.setText(formattedText);
        linkMail.setVisibility(View.VISIBLE);

        TextView linkMyAccount = (TextView) findViewById(R.id.fastspeed_manage_account);
        translatedText = getString(R.string.fastspeed_manage_account_link);
        formattedText = new SpannableString(translatedText);
        formattedText.setSpan(new RelativeSizeSpan(1.3f), 0, translatedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, translatedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The whole text is enlarged and bold. Black covers 0 to 18 and red starts at 20, so index
        // 19 keeps the TextView's default color.
        formattedText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new ForegroundColorSpan(Color.RED), 20, translatedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkMyAccount.setText(formattedText);
        linkMyAccount.setVisibility(View.VISIBLE);
        // Unlike the phone line, this uses a view click listener, so the whole TextView opens the
        // account link.
        linkMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppUtils.appendLanguage(FASTSPEED_MY_ACCOUNT_LINK);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Parental help sets the title and first paragraph, then fills help_view4 to help_view7 and
     * shows layouts 4 to 7. help_layout2 and help_layout3 are not made visible here.
     */
    private void setupPACHelpScreen() {
        TextView PACTitleParagraph1 = (TextView) findViewById(R.id.help_view_title1);
        TextView PACParagraph1 = (TextView) findViewById(R.id.help_view1);

        PACTitleParagraph1.setText(R.string.help_pac_title);
        PACParagraph1.setText(R.string.help_pac);

        PACTitleParagraph1.setVisibility(View.VISIBLE);
        PACParagraph1.setVisibility(View.VISIBLE);

        TextView PACParagraph2 = (TextView) findViewById(R.id.help_view2);
        TextView PACParagraph3 = (TextView) findViewById(R.id.help_view3);
        TextView PACParagraph4 = (TextView) findViewById(R.id.help_view4);
        TextView PACParagraph5 = (TextView) findViewById(R.id.help_view5);
        TextView PACParagraph6 = (TextView) findViewById(R.id.help_view6);
        TextView PACParagraph7 = (TextView) findViewById(R.id.help_view7);

        LinearLayout helpLayout2 = (LinearLayout) findViewById(R.id.help_layout2);
        LinearLayout helpLayout3 = (LinearLayout) findViewById(R.id.help_layout3);
        LinearLayout helpLayout4 = (LinearLayout) findViewById(R.id.help_layout4);
        LinearLayout helpLayout5 = (LinearLayout) findViewById(R.id.help_layout5);
        LinearLayout helpLayout6 = (LinearLayout) findViewById(R.id.help_layout6);
        LinearLayout helpLayout7 = (LinearLayout) findViewById(R.id.help_layout7);

        PACParagraph4.setText(R.string.help_pac_paragraph4);
        helpLayout4.setVisibility(View.VISIBLE);

        PACParagraph5.setText(R.string.help_pac_paragraph5);
        helpLayout5.setVisibility(View.VISIBLE);

        PACParagraph6.setText(R.string.help_pac_paragraph6);
        helpLayout6.setVisibility(View.VISIBLE);

        PACParagraph7.setText(R.string.help_pac_paragraph7);
        // The indicator is hidden before the layout is shown, so the last section never appears
        // with it. It is looked up inside helpLayout7, which must contain help_indicator7.
        final ImageView helpIndicator7 = (ImageView) helpLayout7.findViewById(R.id.help_indicator7);
        helpIndicator7.setVisibility(View.GONE);
        helpLayout7.setVisibility(View.VISIBLE);
    }

    /**
     * Settings help uses help_view1 to help_view5 and layouts 2 to 5. The last section gets extra
     * bottom padding and has its indicator hidden.
     */
    private void setupSettingsHelpScreen() {
        TextView settingsTitleParagraph1 = (TextView) findViewById(R.id.help_view_title1);
        TextView settingsParagraph1 = (TextView) findViewById(R.id.help_view1);
        TextView settingsParagraph2 = (TextView) findViewById(R.id.help_view2);
        TextView settingsParagraph3 = (TextView) findViewById(R.id.help_view3);
        TextView settingsParagraph4 = (TextView) findViewById(R.id.help_view4);
        TextView settingsParagraph5 = (TextView) findViewById(R.id.help_view5);

        LinearLayout helpLayout2 = (LinearLayout) findViewById(R.id.help_layout2);
        LinearLayout helpLayout3 = (LinearLayout) findViewById(R.id.help_layout3);
        LinearLayout helpLayout4 = (LinearLayout) findViewById(R.id.help_layout4);
        LinearLayout helpLayout5 = (LinearLayout) findViewById(R.id.help_layout5);

        settingsTitleParagraph1.setText(R.string.help_settings_title);
        settingsParagraph1.setText(R.string.help_settings);

        settingsTitleParagraph1.setVisibility(View.VISIBLE);
        settingsParagraph1.setVisibility(View.VISIBLE);

        helpLayout2.setVisibility(View.VISIBLE);
        settingsParagraph2.setText(R.string.help_settings_internet);

        helpLayout3.setVisibility(View.VISIBLE);
        settingsParagraph3.setText(R.string.help_settings_wifi);
        settingsParagraph4.setText(R.string.help_settings_roaming);

        helpLayout4.setVisibility(View.VISIBLE);
        settingsParagraph5.setText(R.string.help_settings_last);

        helpLayout5.setVisibility(View.VISIBLE);
        // Adds 45 raw pixels of bottom padding to the last layout, about 22dp on a 2x density
        // screen. The left, top and right padding are kept.
        helpLayout5.setPadding(helpLayout5.getPaddingLeft(), helpLayout5.getPaddingTop(), helpLayout5.getPaddingRight(), 45);
        final ImageView helpIndicator5 = (ImageView) helpLayout5.findViewById(R.id.help_indicator5);
        helpIndicator5.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // When isMBK is false, back returns to the main activity, reusing an existing instance,
        // and finishes this one. When it is true, back only finishes this activity.
        Intent returnIntent = new Intent(getApplicationContext(),CyderelMobileInternetSecurityActivity.class);
        // isMBK is read at the moment back is pressed, not cached, so a change to it during the
        // session takes effect on the next press.
        if (!AccountWebServiceUtils.isMBK) {
            // CLEAR_TOP removes any activities stacked above an existing main activity instance.
            // SINGLE_TOP then delivers the intent to that instance instead of recreating it, so
            // returning does not stack a second copy.
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(returnIntent);
            finish();
        } else
            finish();

    }

    public void goBack(View view) {
    }

    /**
     * setContentView must run before onResume calls setupHelpString, since every setup method
     * looks views up by id in this layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lock phones to portrait orientation
        if (!CydeRelApp.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getSupportActionBar below returns null if the theme provides no action bar, and
        // setDisplayHomeAsUpEnabled would then throw.
        setContentView(R.layout.activity_help);

        //Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Returning true for KEYCODE_MENU consumes the hardware menu key, so it never reaches the
     * default handling. All other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void sendMessage(View view) {
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // The help content is rebuilt on every resume, not just at creation. A setup method that
        // shows views but never hides them leaves earlier sections visible if a different page
        // were set up later.
        super.onResume();
        setupHelpString();
    }
    /**
     * The Up arrow only finishes this activity. Unlike onBackPressed, it never starts
     * CyderelMobileInternetSecurityActivity, whatever isMBK is.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
