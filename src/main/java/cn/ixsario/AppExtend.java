package cn.ixsario;

/**
 * App-wide values that come with the user info (see UserBiz.getUserInfo) and are cached by
 * AppLocalCache.
 */
public class AppExtend {

    private int careCompareValue;

    public int getCareCompareValue() {
        return careCompareValue;
    }

    public void setCareCompareValue(int careCompareValue) {
        this.careCompareValue = careCompareValue;
    }
}
