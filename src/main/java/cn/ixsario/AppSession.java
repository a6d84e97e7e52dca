package cn.ixsario;

import cn.ixsario.local.AppLocalCache;
import cn.ixsario.local.data.UserSqlHelper;
import cn.ixsario.model.Auth;
import cn.ixsario.model.Organization;
import cn.ixsario.model.User;
import cn.ixsario.model.WeiboCategory;

import java.util.List;

/**
 * The signed-in account: its token and current user. A persisted session (user in t_user, token
 * in the user's AppLocalCache) is loaded again on the next start.
 */
public class AppSession {

    private User currentUser;
    private String token;

    public AppSession(App app) {
        currentUser = UserSqlHelper.getInstance(app).getLoginedUser();
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public String getToken() {
        // A loaded session reads its token on first use (AppLocalCache needs this session).
        if (token == null && currentUser != null) {
            token = AppLocalCache.getToken();
        }
        return token;
    }

    /**
     * Sets the account; with persistence it is stored too, replacing any stored one.
     */
    public void cacheAuthInfo(Auth auth, boolean persistence) {
        User user = auth.getUser();
        user.loadData(user.getDefaultOrgId());
        currentUser = user;
        token = auth.getToken();
        if (persistence) {
            UserSqlHelper helper = UserSqlHelper.getInstance(App.getAppContext());
            helper.clearUser();
            helper.addUser(user);
            AppLocalCache.saveToken(token);
        }
    }

    /** Replaces the current user (and its stored row, if any); its default organisation is looked up in its list. */
    public void updateCacheUser(User user) {
        user.setDefaultOrganization();
        currentUser = user;
        UserSqlHelper.getInstance(App.getAppContext()).updateUser(user);
    }

    public void updateCacheUser(List<Organization> orgs) {
        currentUser.setOrganizations(orgs);
        currentUser.setDefaultOrganization();
        updateCacheUser(currentUser);
    }

    /** New org list with selectedOrgId as the default org. */
    public void updateCacheUser(List<Organization> orgs, int selectedOrgId) {
        currentUser.setOrganizations(orgs);
        currentUser.setDefaultOrgId(selectedOrgId);
        currentUser.setDefaultOrganization();
        updateCacheUser(currentUser);
    }

    /** Makes cateId, one of cates, the default category. */
    public void updateCateUser(List<WeiboCategory> cates, int cateId) {
        currentUser.setDefaultCateId(cateId);
        for (WeiboCategory cate : cates) {
            if (cate.getId() == cateId) {
                currentUser.setDefaultCate(cate);
            }
        }
        updateCacheUser(currentUser);
    }
}
