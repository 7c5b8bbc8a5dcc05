/*
 * Holds two strings, mtype and mimetype, read and written through getMType/setMType and
 * getMimetype/setMimetype; UiFS takes it from "ui:meta:resource".
 */
package de.sydevia.cloud.network.resources.json;

public class ResourceData {
    private String mtype;
    private String mimetype;

    public String getMType() {
        return mtype;
    }

    public void setMType(final String mtype) {
        this.mtype = mtype;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(final String mimetype) {
        this.mimetype = mimetype;
    }
}
