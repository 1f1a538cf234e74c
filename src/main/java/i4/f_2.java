package i4;

/**
 * A live channel, as the panel's get_live_streams lists it.
 */
public class f_2 {
    public String p;
    public String q;
    public String r;
    public String s;
    public String t;

    /**
     * name, stream_id, stream_icon, category_id, epg_channel_id.
     */
    public f_2(String p, String q, String r, String s, String t) {
        this.p = p;
        this.q = q;
        this.r = r;
        this.s = s;
        this.t = t;
    }
}
