/*
 * Serializable holder of thirteen String fields for one quality entry: its identity and group, a
 * current value, input limits and two messages. Nothing here applies the limits or shows the
 * messages.
 */
package infos;

import java.io.Serializable;

public class PutProductQualityInfo implements Serializable {
    private String attributegroupid;
    private String attributegroupname;
    private String id;
    /**
     * mustinput is text rather than a boolean, so the form code decides which value counts as
     * required.
     */
    private String mustinput;
    private String name;
    /**
     * value is a settable String like the rest. Because the class is Serializable, the whole
     * entry, value included, can go through an Intent or Bundle.
     */
    private String value;
    /**
     * emptymsg and errormsg are plain text; this class never chooses between them.
     */
    private String emptymsg;
    private String errormsg;
    private String inputtype;
    /**
     * maxlength, maxvalue, minlength and minvalue are stored as text. Comparing an input against
     * them requires parsing, and an unset limit reads as null.
     */
    private String maxlength;
    private String maxvalue;
    private String minlength;
    private String minvalue;

    public String getAttributegroupid() {
        return attributegroupid;
    }

    public void setAttributegroupid(String attributegroupid) {
        this.attributegroupid = attributegroupid;
    }

    public String getAttributegroupname() {
        return attributegroupname;
    }

    public void setAttributegroupname(String attributegroupname) {
        this.attributegroupname = attributegroupname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMustinput() {
        return mustinput;
    }

    public void setMustinput(String mustinput) {
        this.mustinput = mustinput;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getEmptymsg() {
        return emptymsg;
    }

    public void setEmptymsg(String emptymsg) {
        this.emptymsg = emptymsg;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public String getInputtype() {
        return inputtype;
    }

    public void setInputtype(String inputtype) {
        this.inputtype = inputtype;
    }

    public String getMaxlength() {
        return maxlength;
    }

    public void setMaxlength(String maxlength) {
        this.maxlength = maxlength;
    }

    public String getMaxvalue() {
        return maxvalue;
    }

    public void setMaxvalue(String maxvalue) {
        this.maxvalue = maxvalue;
    }

    public String getMinlength() {
        return minlength;
    }

    public void setMinlength(String minlength) {
        this.minlength = minlength;
    }

    public String getMinvalue() {
        return minvalue;
    }

    public void setMinvalue(String minvalue) {
        this.minvalue = minvalue;
    }
}
