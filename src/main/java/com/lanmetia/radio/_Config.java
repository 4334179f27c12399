/*
 * Holds fixed configuration values as private fields exposed through plain getters, plus public ad
 * unit fields and an interval that are read directly. Nothing is computed: each getter returns its
 * field as declared, and getProject and getAGENT_NAME return the same AGENT_NAME value. Ad unit
 * fields come in pairs named with _dark and _light suffixes.
 */
package com.lanmetia.radio;

public class _Config {

    private String COLLECTION_NAME="radiolist";
    private String DATABASE_KEY="YOUR_DATABASE_KEY";
    /**
     * Same "dark" literal that Settings uses as the themecolor default.
     */
    private String DEFAULT_COLOR="dark";
    private String AGENT_NAME="LANMETIA-ANDROID";
    private String ADMOB_ID="YOUR_ADMOB_APP_ID";
    private String LAST_FM_API="YOUR_LAST_FM_API_KEY";
    /**
     * Boxed Boolean, returned as an object by getREMOTE_MAILER.
     */
    private Boolean REMOTE_MAILER=true;
    /**
     * Returned unchanged by getPUBLIC_KEYS; PUBLIC_KEYL is returned the same way by
     * getPUBLIC_KEYL.
     */
    private String PUBLIC_KEYS="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp0yhlKnVu4cCH+WC8lyQ5EyYpFz/28uQStQW4FTWfsHX4hL89l6YpQ+G7YT8Dm21FD7LAC0sW8Gv7UFgvVv5wKTUiOvFzxpkaPPRVSEosD6I6WLEQGlgq/H1NNyZDSQyMBPtGfOyZZgu1fSexkQdb7LDY1gUKZSYAvrCFChizEzpXb7FXBzWCPK3QLs5mElrKg0nABruvpORNoO1scWdIveYoX/r5FYAbea8umCvlTa+OxXw7IXUw62kmRT6SFbgqZzCSBS/kTs/0B2fl7P98p9V+2FMZSPH3gGvj2TmKqzQYFwCPohCd3wvzxZ2W3UQRXPKkq+9nKpVSeMj5A4GdwIDAQAB";
    private String PUBLIC_KEYL="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiq7cRDPBx7WN5eiUepJ98iWgig1TB6aE5UlgApVOefy4ZwomvSWYyqdP4Y/7rbRd7qgBooDa/9jSgwmUUEm3JxGBZQxWFqwIRxwx4zA+Ouc/Fe6xlqKc4esTa5Nc4yBvETmf5uaEyo8WwB4P7E58HbpNalfU/4XZT2dgVxAgd7c1SJykeL0bY3wfTaXEEDoDTAaCrIu5TrpOUh8BrMYse6lV3mEpy52b0i5/VbWi9bNiCWwSEwX+4QasCIDyb18MupQot42bow+4wXFy9JjpNRpQ+ZAeRJnNCatdpe983Ulte4jg8THxrzXJ59vV4c+GAIsFmJGyhyQDL3bimrMp6wIDAQAB";
    private String PRODUCT_REMOVE_ADS_ID="com.lanmetia.yearlyremoveads";
    private String PRODUCT_REMOVE_LIMIT_ID="com.lanmetia.player.removelimit";
    private String MERCHANT_ID="YOUR_MERCHANT_ID";
    /**
     * Kept as a string, "5" here; a caller that needs a number must parse it.
     */
    private String CUSTOM_RADIO_LIMIT="5";
    /**
     * Ad unit fields are public and have no getters, so callers read them directly.
     */
    public String listbanner_dark="YOUR_LIST_BANNER_AD_UNIT_ID";
    public String smallbanner_dark="YOUR_DARK_BANNER_AD_UNIT_ID";
    public String bigbanner_dark="YOUR_DARK_BANNER_AD_UNIT_ID";
    public String int_dark="YOUR_DARK_INTERSTITIAL_AD_UNIT_ID";
    public String searchbanner_dark="YOUR_DARK_SEARCH_BANNER_AD_UNIT_ID";
    public String rewarded_video_dark="YOUR_DARK_REWARDED_AD_UNIT_ID";
    public String appopen_dark="YOUR_APP_OPEN_AD_UNIT_ID";

    public String listbanner_light="YOUR_LIST_BANNER_AD_UNIT_ID";
    public String smallbanner_light="YOUR_LIGHT_BANNER_AD_UNIT_ID";
    public String bigbanner_light="YOUR_LIGHT_BANNER_AD_UNIT_ID";
    public String int_light="YOUR_LIGHT_INTERSTITIAL_AD_UNIT_ID";
    public String searchbanner_light="YOUR_LIGHT_SEARCH_BANNER_AD_UNIT_ID";
    public String rewarded_video_light="YOUR_LIGHT_REWARDED_AD_UNIT_ID";
    /**
     * The lowercase l suffix makes the literal a long, which is then boxed into Long.
     */
    public Long showadsinterval=3600000l;


    /**
     * Returns AGENT_NAME, the same value as getAGENT_NAME.
     */
    public String getProject() {
        return AGENT_NAME;
    }
    public String getPUBLIC_KEYL(){ return PUBLIC_KEYL; }

    public String getCUSTOM_RADIO_LIMIT() {
        return CUSTOM_RADIO_LIMIT;
    }

    public String getPUBLIC_KEYS(){
        return PUBLIC_KEYS;
    }

    public String getPRODUCT_REMOVE_ADS_ID() {
        return PRODUCT_REMOVE_ADS_ID;
    }

    public String getPRODUCT_REMOVE_LIMIT_ID() {
        return PRODUCT_REMOVE_LIMIT_ID;
    }

    public String getMERCHANT_ID() {
        return MERCHANT_ID;
    }

    public String getLAST_FM_API() {
        return LAST_FM_API;
    }

    public String getCollectionName() {
        return COLLECTION_NAME;
    }

    public String getDatabase(){
        return DATABASE_KEY;
    }

    public String getDefaultColor(){
        return DEFAULT_COLOR;
    }

    public Boolean getREMOTE_MAILER(){
        return REMOTE_MAILER;
    }

    public String getAGENT_NAME() {
        return AGENT_NAME;
    }

    public String getADMOB_ID() {
        return ADMOB_ID;
    }
}
