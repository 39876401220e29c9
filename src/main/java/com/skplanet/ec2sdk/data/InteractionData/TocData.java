/*
 * An abstract Parcelable holder for one interaction item, with title, url, name, label or
 * subtitle, parameter maps, a ProductData, a referrer and a ServerType. Subclasses supply the
 * CREATOR and delegate to the Parcel constructor, which reads fields in the same order that
 * writeToParcel writes them. The two public argument constructors both chain into the
 * eight-argument one, which fills the shared fields and a fresh ProductData. Each then adds a key,
 * plus either a type with a label or subtitle, or a request type. Most string getters return "" in
 * place of a null or empty value.
 */
package com.skplanet.ec2sdk.data.InteractionData;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class TocData implements Parcelable {

    /**
     * This is the default type, and the nine-argument constructor also rewrites type "S" to it.
     */
    protected String type = "SB";
    protected String title;
    protected String relation = "friend";
    protected ServerType serverType = ServerType.TP_Server_Live;
    protected String url;
    protected String name;
    protected String label;
    protected String referrer = "";
    protected String note;
    /**
     * Starts empty, but every argument constructor replaces it with the map it receives, which may
     * be null.
     */
    protected HashMap<String, String> params = new HashMap<>();
    /**
     * No constructor sets this, so it stays null unless it is read from a Parcel.
     */
    public HashMap<String, String> extraParams;
    protected int count = 0;
    protected int requestType = 0;
    protected String flag = "N";
    protected String subtitle = "";
    protected String extraValue = "";
    protected String key;
    protected ProductData product;

    public Boolean hasType() {
        return !TextUtils.isEmpty(type);
    }

    /**
     * True only for exactly "S"; a null or empty type counts as not single.
     */
    private boolean isSingleType(String type) {
        boolean bSingleFlag = false;
        if (!TextUtils.isEmpty(type)) {
            bSingleFlag = type.equals("S");

        }

        return bSingleFlag;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * Returns "" when title is null or empty, so callers never receive null; getName, getLabel,
     * getType, getSubtitle and getRelation follow the same rule.
     */
    public String getTitle() {
        String title = "";
        if (!TextUtils.isEmpty(this.title)) {
            title = this.title;
        }
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        String pName = "";
        if (!TextUtils.isEmpty(name)) {
            pName = name;
        }
        return pName;
    }

    public String getLabel() {
        String pName = "";
        if (!TextUtils.isEmpty(label)) {
            pName = label;
        }
        return pName;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the value it was given, so a caller can set and use the label in one expression.
     */
    public String setLabel(String label) {
        this.label = label;
        return label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public String getFlag() {
        return flag;
    }

    public int getCount() {
        return count;
    }

    public String getType() {
        String pName = "";
        if (!TextUtils.isEmpty(type)) {
            pName = type;
        }
        return pName;

    }

    public ProductData getProduct() {
        return product;
    }

    public String getSubtitle() {
        String pName = "";
        if (!TextUtils.isEmpty(subtitle)) {
            pName = subtitle;
        }
        return pName;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public String getRelation() {
        String pName = "";
        if (!TextUtils.isEmpty(relation)) {
            pName = relation;
        }
        return pName;
    }

    /**
     * Assigns each argument exactly as given, so a null subTitle replaces the "" default, though
     * getSubtitle still returns "" for it. Type, key and label keep their defaults here.
     */
    public TocData(String title, String url, String name, String subTitle, HashMap<String, String>
            param, ProductData product, String referrer, ServerType numServerType) {
        this.title = title;
        this.url = url;
        this.name = name;
        subtitle = subTitle;
        params = param;
        this.product = product;
        this.referrer = referrer;
        serverType = numServerType;
    }

    // For type "S" the value becomes the subtitle, otherwise the label
    public TocData(String type, String key, String title, String url, String name, String param, HashMap<String, String> param2, String referrer, ServerType numServerType) {
        // Passes a null subtitle and a new ProductData, then sets fields by type. For example,
        // type "S" with param "x" gives type "SB" and subtitle "x", while type "A" with param "x"
        // gives type "A" and label "x".
        this(title, url, name, null, param2, new ProductData(), referrer, numServerType);
        if (isSingleType(type)) {
            this.type = "SB";
            subtitle = param;
        } else {
            this.type = type;
            label = param;
        }
        this.key = key;
    }

    public TocData(String key, String title, String url, String name, HashMap<String, String> param, int req, String referrer, ServerType numServerType) {
        // Leaves type at "SB" and label unset; only key and requestType are added on top of the
        // shared fields.
        this(title, url, name, null, param, new ProductData(), referrer, numServerType);
        this.key = key;
        requestType = req;

    }

    /**
     * False for a count of zero or below.
     */
    public Boolean hasCount() {
        return count > 0;
    }

    /**
     * Keeps every field default; the subclasses' no-arg constructors rely on this.
     */
    public TocData() {

    }

    /**
     * The read order must match writeToParcel field for field. A change to one without the other
     * shifts every later read onto the wrong field.
     */
    protected TocData(Parcel in) {
        count = in.readInt();
        type = in.readString();
        key = in.readString();
        title = in.readString();
        url = in.readString();
        name = in.readString();
        label = in.readString();
        note = in.readString();
        params = in.readHashMap(String.class.getClassLoader());
        extraParams = in.readHashMap(String.class.getClassLoader());
        requestType = in.readInt();
        relation = in.readString();
        flag = in.readString();
        product = in.readParcelable(ProductData.class.getClassLoader());
        subtitle = in.readString();
        extraValue = in.readString();
        referrer = in.readString();
        // Cast back from the Serializable that writeToParcel wrote last.
        serverType = (ServerType) in.readSerializable();
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The flag parameter hides the field of the same name, which is why the field is written as
     * this.flag.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(count);
        dest.writeString(type);
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(note);
        dest.writeMap(params);
        dest.writeMap(extraParams);
        dest.writeInt(requestType);
        dest.writeString(relation);
        dest.writeString(this.flag);
        // product is written as a nested Parcelable, with PARCELABLE_WRITE_RETURN_VALUE passed as
        // its flags.
        dest.writeParcelable(product, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(subtitle);
        dest.writeString(extraValue);
        dest.writeString(referrer);
        dest.writeSerializable(serverType);
    }

}
