package app.chat.room2;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import app.res.ChatConfig;
import app.res.ResourceIds;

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
     * Unknown codes, and codes whose text is empty, fall back to ResourceIds.tp_etc.
     */
    public String labelFor(String code) {
        String text = labels.get(code);
        if(TextUtils.isEmpty(text)) {
            return app.util.TextHelper.getAppString(ResourceIds.tp_etc);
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
        labels.put("NBRC", getResString(ResourceIds.NBRC));
        labels.put("TVRC", getResString(ResourceIds.TVRC));
        labels.put("FDRC", getResString(ResourceIds.FDRC));
        labels.put("WMRC", getResString(ResourceIds.WMRC));
        labels.put("CNRC", getResString(ResourceIds.CNRC));
        labels.put("POCK", getResString(ResourceIds.POCK));
        labels.put("POCG", getResString(ResourceIds.POCG));
        labels.put("POVO", getResString(ResourceIds.POVO));

        labels.put("PIDQ", getResString(ResourceIds.PIDQ));
        labels.put("PIQS", getResString(ResourceIds.PIQS));
        labels.put("PIAS", getResString(ResourceIds.PIAS));

        labels.put("PDBC", getResString(ResourceIds.PDBC));
        labels.put("PDDM", getResString(ResourceIds.PDDM));
        labels.put("PDDF", getResString(ResourceIds.PDDF));
        labels.put("PDDC", getResString(ResourceIds.PDDC));
        labels.put("PDAC", getResString(ResourceIds.PDAC));
        labels.put("PDNA", getResString(ResourceIds.PDNA));
        labels.put("PDPS", getResString(ResourceIds.PDPS));
        labels.put("PDDD", getResString(ResourceIds.PDDD));

        labels.put("PCCA", getResString(ResourceIds.PCCA));
        labels.put("PCCR", getResString(ResourceIds.PCCR));
        labels.put("PCCC", getResString(ResourceIds.PCCC));
        labels.put("PCCD", getResString(ResourceIds.PCCD));

        labels.put("PCRQ", getResString(ResourceIds.PCRQ));
        labels.put("PCRC", getResString(ResourceIds.PCRC));
        labels.put("PCRD", getResString(ResourceIds.PCRD));
        labels.put("PCRE", getResString(ResourceIds.PCRE));

        labels.put("PCIC", getResString(ResourceIds.PCIC));

        labels.put("PRFA", getResString(ResourceIds.PRFA));
        labels.put("PRRQ", getResString(ResourceIds.PRRQ));
        labels.put("PRRC", getResString(ResourceIds.PRRC));
        labels.put("PRDF", getResString(ResourceIds.PRDF));
        labels.put("PRPD", getResString(ResourceIds.PRPD));
        labels.put("PRDN", getResString(ResourceIds.PRDN));
        labels.put("PRCR", getResString(ResourceIds.PRCR));

        labels.put("PEFQ", getResString(ResourceIds.PEFQ));
        labels.put("PERQ", getResString(ResourceIds.PERQ));
        labels.put("PEDF", getResString(ResourceIds.PEDF));
        labels.put("PEPD", getResString(ResourceIds.PEPD));
        labels.put("PEDN", getResString(ResourceIds.PEDN));

        labels.put("ECSG", getResString(ResourceIds.ECSG));
        labels.put("ECGV", getResString(ResourceIds.ECGV));
        labels.put("ECCP", getResString(ResourceIds.ECCP));
        labels.put("ECNA", getResString(ResourceIds.ECNA));

        labels.put("ECBR", getResString(ResourceIds.ECBR));

        labels.put("ECRC", getResString(ResourceIds.ECRC));
        labels.put("ECRV", getResString(ResourceIds.ECRV));
        labels.put("ECII", getResString(ResourceIds.ECII));
        labels.put("ECTT", getResString(ResourceIds.ECTT));

        labels.put("OBIS", getResString(ResourceIds.OBIS));
        labels.put("OBCS", getResString(ResourceIds.OBCS));
        labels.put("OBDV", getResString(ResourceIds.OBDV));

        labels.put("RCNB", getResString(ResourceIds.RCNB));
        labels.put("RCTV", getResString(ResourceIds.RCTV));
        labels.put("RCFD", getResString(ResourceIds.RCFD));
        labels.put("RCWM", getResString(ResourceIds.RCWM));
        labels.put("RCRC", getResString(ResourceIds.RCRC));
        labels.put("RCCN", getResString(ResourceIds.RCCN));

        labels.put("RCTB", getResString(ResourceIds.RCTB));
        labels.put("RCSW", getResString(ResourceIds.RCSW));
        labels.put("RCET", getResString(ResourceIds.RCET));
        labels.put("RCER", getResString(ResourceIds.RCER));
        labels.put("RCHD", getResString(ResourceIds.RCHD));
    }
}
