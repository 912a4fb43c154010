/*
 * Holds named values in a string-keyed HashMap that are passed as card results to callbacks. Two
 * constructors prefill work data, one as a string and one as a TLV list, and the typed getters
 * read each back by the same key.
 */
package com.dalviza.blecardsdk.libaries.card_service.command.params;

import com.dalviza.blecardsdk.libaries.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CardParams {

    private Map<String, Object> values;

    public CardParams() {
        if (null == values) {
            values = new HashMap<String, Object>();
        }
    }

    public CardParams(String workData) {
        this();
        values.put("JL_KEY_WORK_DATA", workData);
    }

    public CardParams(List<String> tlvData) {
        this();
        values.put("JL_KEY_WORK_DATA_TLV", tlvData);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * The cast is unchecked, so a wrong type fails with a ClassCastException where the caller
     * assigns the result. A missing key returns null.
     */
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    public String getWorkData() {
        return (String) values.get("JL_KEY_WORK_DATA");
    }

    public void dump() {
        Set<String> keySet = values.keySet();
        for (String key : keySet) {
            Logger.info(this,"key = " + key + ",value = " + values.get(key));
        }
    }

    public List<String> getWorkDataTlv() {
        return (List<String>) values.get("JL_KEY_WORK_DATA_TLV");
    }
}
