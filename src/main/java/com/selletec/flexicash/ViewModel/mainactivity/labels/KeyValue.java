/*
 * Pairs a key string with a value string, both fixed at construction.
 */
package com.selletec.flexicash.ViewModel.mainactivity.labels;

public class KeyValue {
    String key,value;
    public KeyValue(String key, String value){
        this.key=key;
        this.value=value;
    }
    public String getKey(){return key;}
    public String getValue(){return value;}
}
