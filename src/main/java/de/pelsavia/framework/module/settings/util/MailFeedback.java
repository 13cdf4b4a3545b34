/*
 * Builds a plain-text feedback email and hands it to whichever app handles ACTION_SEND. Callers
 * chain the setters, usually through setup, which fills the build, device, OS, separator, info,
 * version code and registration id from string resources and system values. create reads all
 * fields at the moment it is called, so configuration must come first. Fields that are never set
 * keep their defaults, mostly empty strings.
 */
package de.pelsavia.framework.module.settings.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import de.pelsavia.framework.module.push.utils.FirebaseHelper;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.web.UserAgent;
import de.pelsavia.webapp.oon.R;

public class MailFeedback extends BasicClass {

    //Dieser Bereich ist für für beliebige Daten als Text für einen Absender gedacht, z.B.: Reg-Id
    String registrationId = "Reg-Id: nicht vorhanden";
    /**
     * Every line break carries a trailing space, and paragraph is five of them, placed before all
     * other body text.
     */
    String newLine = "\n ";
    String paragraph = newLine + newLine + newLine + newLine + newLine;

    //Absatz ab dem das ganze los geht
    private String separator = "";
    private String info = "";

    private String emailAddress = "";
    private String model = "";
    private String os = "";
    private String build = "";
    private String versionCode = "";

    private String subject = "";

    public void create(Context context)
    {
        try
        {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, getExtraText());
            // If this throws, for example when no installed app accepts the intent, the user gets
            // an error toast and the exception is logged.
            context.startActivity(emailIntent);
        }
        catch (Exception e)
        {
            SystemInterface.showToast(context, context.getResources().getString(R.string.settings_common_things_feedback_email_error), Toast.LENGTH_LONG);
            getLogger().error(e);
        }
    }

    private String getExtraText()
    {
        // The body runs in this order: the five-line paragraph, the separator, the info, an empty
        // line, then model, OS, build and version code each on its own line, with the registration
        // line last and no trailing break.
        return paragraph +
                separator + newLine +
                info + newLine + newLine +
                model + newLine +
                os + newLine +
                build + newLine +
                versionCode + newLine +
                registrationId;
    }

    public MailFeedback setSeparator(String separator) {
        // This setter and the content setters below it ignore null and empty input and keep the
        // current value, so a later empty value never clears an earlier one.
        if (separator != null && !separator.isEmpty())
            this.separator = separator;
        return this;
    }

    public MailFeedback setRegistrationId(String registrationId) {
        // The value gets a prefix, so "abc" becomes "Reg-Id: abc". A null or empty token keeps the
        // default line.
        if (registrationId != null && !registrationId.isEmpty())
            this.registrationId = "Reg-Id: " + registrationId;
        return this;
    }

    public MailFeedback setInfo(String info) {
        if (info != null && !info.isEmpty())
            this.info = info;
        return this;
    }

    public MailFeedback setEmailAddress(String emailAddress) {
        if (emailAddress != null && !emailAddress.isEmpty())
            this.emailAddress = emailAddress;
        return this;
    }

    public MailFeedback setModel(String model) {
        if (model != null && !model.isEmpty())
            this.model = model;
        return this;
    }

    public MailFeedback setOs(String os) {
        if (os != null && !os.isEmpty())
            this.os = os;
        return this;
    }

    public MailFeedback setBuild(String build) {
        if (build != null && !build.isEmpty())
            this.build = build;
        return this;
    }

    public MailFeedback setVersionCode(String versionCode) {
        if (versionCode != null && !versionCode.isEmpty())
            this.versionCode = versionCode;
        return this;
    }

    public MailFeedback setup(Context context) {
        // Each part is a resource label, a space and the value, for example the build label
        // followed by the version name. The order of the chained calls does not matter, because
        // each call sets its own field.
        return setBuild(context.getResources().getString(R.string.settings_common_things_feedback_email_text_build) + " " + BuildInfo.getVersionName(context))
                .setModel(context.getResources().getString(R.string.settings_common_things_feedback_email_text_device) + " " + UserAgent.getInstance().getModelName())
                .setOs(context.getResources().getString(R.string.settings_common_things_feedback_email_text_os) + " " + Build.VERSION.RELEASE)
                .setSeparator(context.getResources().getString(R.string.settings_common_things_feedback_email_text_separator))
                .setInfo(context.getResources().getString(R.string.settings_common_things_feedback_email_text_info))
                .setVersionCode(context.getResources().getString(R.string.settings_common_things_feedback_email_text_versionsCode) + " " + BuildInfo.getVersionCode(context))
                .setRegistrationId(FirebaseHelper.getToken());
    }

    public MailFeedback setSubject(String subject) {
        // Unlike the other setters, this one stores the subject as given, so null or empty input
        // replaces the current subject.
        this.subject = subject;
        return this;
    }
}
