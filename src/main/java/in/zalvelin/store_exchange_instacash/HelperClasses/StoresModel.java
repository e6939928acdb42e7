/*
 * A bean with a public no-argument constructor and a getter and setter per field. Fields left
 * unset keep Java defaults: null for the strings and 0 for type.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

/**
 * One child of the database's stores node.
 */
public class StoresModel {
    private String prefixKey;
    private String url;
    private String tnc;
    private int type;

    public StoresModel() {
    }

    public String getPrefixKey() {
        return prefixKey;
    }

    public void setPrefixKey(String prefixKey) {
        this.prefixKey = prefixKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTnc() {
        return tnc;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
