package app.chat.room2;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import app.res.ChatConfig;
import app.R;

/**
 * Eagerly created singleton mapping four-letter codes to string resources. Labels are read through
 * ChatConfig.getContext() during class initialization, so that context must be available before
 * getInstance() is first used.
 */
public class StringLabels {
    private static StringLabels instance = new StringLabels();
    private Map<String,String> labels;
    public static StringLabels getInstance() {
        return instance;
    }
    private StringLabels() {
        // LinkedHashMap keeps the codes in the order they are put.
        labels = new LinkedHashMap<>();
        loadLabels();
    }
    /**
     * Unknown codes, and codes whose text is empty, fall back to R.string.tp_etc.
     */
    public String labelFor(String code) {
        String text = labels.get(code);
        if(TextUtils.isEmpty(text)) {
            return app.util.TextHelper.getAppString(R.string.tp_etc);
        }
        return text;
    }
    public String getResString(int resId) {
        // ChatConfig.getContext() must return a non-null context here.
        Context context = ChatConfig.getContext();
        return context.getString(resId);
    }

    /**
     * Each map key matches its string resource name. Adding a code needs both a string resource
     * and a put here. Calling this again overwrites existing keys with the current resource text.
     */
    public void loadLabels() {
        labels.put("NBRC", getResString(R.string.NBRC));
        labels.put("TVRC", getResString(R.string.TVRC));
        labels.put("FDRC", getResString(R.string.FDRC));
        labels.put("WMRC", getResString(R.string.WMRC));
        labels.put("CNRC", getResString(R.string.CNRC));
        labels.put("POCK", getResString(R.string.POCK));
        labels.put("POCG", getResString(R.string.POCG));
        labels.put("POVO", getResString(R.string.POVO));

        labels.put("PIDQ", getResString(R.string.PIDQ));
        labels.put("PIQS", getResString(R.string.PIQS));
        labels.put("PIAS", getResString(R.string.PIAS));

        labels.put("PDBC", getResString(R.string.PDBC));
        labels.put("PDDM", getResString(R.string.PDDM));
        labels.put("PDDF", getResString(R.string.PDDF));
        labels.put("PDDC", getResString(R.string.PDDC));
        labels.put("PDAC", getResString(R.string.PDAC));
        labels.put("PDNA", getResString(R.string.PDNA));
        labels.put("PDPS", getResString(R.string.PDPS));
        labels.put("PDDD", getResString(R.string.PDDD));

        labels.put("PCCA", getResString(R.string.PCCA));
        labels.put("PCCR", getResString(R.string.PCCR));
        labels.put("PCCC", getResString(R.string.PCCC));
        labels.put("PCCD", getResString(R.string.PCCD));

        labels.put("PCRQ", getResString(R.string.PCRQ));
        labels.put("PCRC", getResString(R.string.PCRC));
        labels.put("PCRD", getResString(R.string.PCRD));
        labels.put("PCRE", getResString(R.string.PCRE));

        labels.put("PCIC", getResString(R.string.PCIC));

        labels.put("PRFA", getResString(R.string.PRFA));
        labels.put("PRRQ", getResString(R.string.PRRQ));
        labels.put("PRRC", getResString(R.string.PRRC));
        labels.put("PRDF", getResString(R.string.PRDF));
        labels.put("PRPD", getResString(R.string.PRPD));
        labels.put("PRDN", getResString(R.string.PRDN));
        labels.put("PRCR", getResString(R.string.PRCR));

        labels.put("PEFQ", getResString(R.string.PEFQ));
        labels.put("PERQ", getResString(R.string.PERQ));
        labels.put("PEDF", getResString(R.string.PEDF));
        labels.put("PEPD", getResString(R.string.PEPD));
        labels.put("PEDN", getResString(R.string.PEDN));

        labels.put("ECSG", getResString(R.string.ECSG));
        labels.put("ECGV", getResString(R.string.ECGV));
        labels.put("ECCP", getResString(R.string.ECCP));
        labels.put("ECNA", getResString(R.string.ECNA));

        labels.put("ECBR", getResString(R.string.ECBR));

        labels.put("ECRC", getResString(R.string.ECRC));
        labels.put("ECRV", getResString(R.string.ECRV));
        labels.put("ECII", getResString(R.string.ECII));
        labels.put("ECTT", getResString(R.string.ECTT));

        labels.put("OBIS", getResString(R.string.OBIS));
        labels.put("OBCS", getResString(R.string.OBCS));
        labels.put("OBDV", getResString(R.string.OBDV));

        labels.put("RCNB", getResString(R.string.RCNB));
        labels.put("RCTV", getResString(R.string.RCTV));
        labels.put("RCFD", getResString(R.string.RCFD));
        labels.put("RCWM", getResString(R.string.RCWM));
        labels.put("RCRC", getResString(R.string.RCRC));
        labels.put("RCCN", getResString(R.string.RCCN));

        labels.put("RCTB", getResString(R.string.RCTB));
        labels.put("RCSW", getResString(R.string.RCSW));
        labels.put("RCET", getResString(R.string.RCET));
        labels.put("RCER", getResString(R.string.RCER));
        labels.put("RCHD", getResString(R.string.RCHD));
    }
}
