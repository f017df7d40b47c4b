/*
 * Asks the ads consent SDK for the user's consent status and records it in the
 * "UNFOLLOW_TODAY_PREF" preferences as "consent_status": 1 for PERSONALIZED, 0 for
 * NON_PERSONALIZED and 2 for UNKNOWN, or 1 when f() on the ConsentInformation instance returns
 * false. requestConsent starts the update, and its callback stores the code. For an UNKNOWN
 * status, or when forceForm is set, the callback also builds a consent form, keeps it in the form
 * field and calls g() and h() on it. The form's listener stores the user's answer with the same
 * codes, and uses the activity field to check whether the screen is finishing.
 */
package today.unfollow.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class Consent {
    /**
     * Stays null until the callback reaches the form branch; the listener's b() calls h() on this
     * field, so it must be assigned before the form can call back.
     */
    public ConsentForm form;
    /**
     * Copied from requestConsent's argument so the anonymous form listener can reach it as
     * Consent.this.activity.
     */
    public Activity activity;

    /**
     * forceForm shows the form even when a status is already known, but only in the branch where
     * f() returns true; when it returns false no form is built at all.
     */
    public final void requestConsent(FragmentActivity activity, boolean forceForm) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);

        String[] publisherIds = {"pub-0000000000000000"};

        this.activity = activity;

        // Results arrive only through the listener, so the preference changes happen when
        // onConsentInfoUpdated runs, not when this call returns.
        consentInformation.requestConsentInfoUpdate(
            publisherIds,
            new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    boolean consentIsRequired = ConsentInformation.getInstance(activity).f();

                    SharedPreferences sharedPreferences = activity.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);
                    SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();

                    // Only in this branch does the status choose the stored code; the else branch
                    // at the end stores 1 whatever the status is.
                    if (consentIsRequired) {
                        switch (consentStatus) {
                            case PERSONALIZED:
                                sharedPreferencesEdit.putInt("consent_status", 1);
                                break;
                            case NON_PERSONALIZED:
                                sharedPreferencesEdit.putInt("consent_status", 0);
                                break;
                            case UNKNOWN:
                                sharedPreferencesEdit.putInt("consent_status", 2);
                                break;
                        }
                        sharedPreferencesEdit.apply();

                        // Example: a PERSONALIZED status stores 1 and shows no form, unless
                        // forceForm is true, in which case the form is still built.
                        if (consentStatus == ConsentStatus.UNKNOWN || forceForm) {
                            // If the URL cannot be built, the stack trace is printed and null is
                            // passed to the builder.
                            URL privacyUrl = null;

                            try {
                                privacyUrl = new URL("https://privacy.example/app-privacy-policy/");
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            ConsentForm.Builder builder = new ConsentForm.Builder(activity, privacyUrl);
                            builder.withListener(new ConsentFormListener() {
                                @Override
                                public void a(ConsentStatus consentStatus) {
                                    // f() is checked again when the listener fires, so the mapping
                                    // applied to the user's answer follows the value at that
                                    // moment, not the one read in the outer callback.
                                    boolean consentIsRequired = ConsentInformation.getInstance(activity).f();

                                    SharedPreferences sharedPreferences = activity.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();

                                    if (consentIsRequired) {
                                        switch (consentStatus) {
                                            case PERSONALIZED:
                                                sharedPreferencesEdit.putInt("consent_status", 1);
                                                break;
                                            case NON_PERSONALIZED:
                                                sharedPreferencesEdit.putInt("consent_status", 0);
                                                break;
                                            case UNKNOWN:
                                                sharedPreferencesEdit.putInt("consent_status", 2);
                                                break;
                                        }
                                        sharedPreferencesEdit.apply();
                                    } else {
                                        sharedPreferencesEdit.putInt("consent_status", 1);
                                        sharedPreferencesEdit.apply();
                                    }
                                }

                                @Override
                                public void b() {
                                    // h() runs on the form only while the activity is not
                                    // finishing.
                                    if (!Consent.this.activity.isFinishing()) {
                                        form.h();
                                    }
                                }
                            });
                            builder.i();
                            builder.h();
                            // form is assigned before g() and h() are called on it, so the
                            // listener's b() finds this instance in the field.
                            form = new ConsentForm(builder);
                            form.g();
                            form.h();
                        }
                    } else {
                        // Here f() returned false, and 1 is stored, the same code used for
                        // PERSONALIZED.
                        sharedPreferencesEdit.putInt("consent_status", 1);
                        sharedPreferencesEdit.apply();
                    }
                }
            }
        );
    }
}
