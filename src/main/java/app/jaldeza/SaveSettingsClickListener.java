package app.jaldeza;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.util2.UiUtils;

/**
 * Positive button of the light-sweep settings dialog: hands the dialog's fields to JaldeZa.saveSettings.
 */
public final class SaveSettingsClickListener implements DialogInterface.OnClickListener {
    private final RadioGroup modeGroup;
    private final SharedPreferences preferences;
    private final EditText speedEt;
    private final EditText intervalEt;
    private final EditText heightEt;
    private final RadioGroup colorGroup;
    private final EditText alphaEt;

    public SaveSettingsClickListener(RadioGroup modeGroup, SharedPreferences preferences, EditText speedEt, EditText intervalEt, EditText heightEt, RadioGroup colorGroup, EditText alphaEt) {
        this.modeGroup = modeGroup;
        this.preferences = preferences;
        this.speedEt = speedEt;
        this.intervalEt = intervalEt;
        this.heightEt = heightEt;
        this.colorGroup = colorGroup;
        this.alphaEt = alphaEt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JaldeZa.saveSettings(modeGroup, preferences, speedEt, intervalEt, heightEt, colorGroup, alphaEt, dialog, which);
        } catch (NumberFormatException e) {
            // a field left empty or not a number: what saveSettings had not stored yet stays as it was
            UiUtils.showLongToast(e.getMessage());
        }
    }
}
