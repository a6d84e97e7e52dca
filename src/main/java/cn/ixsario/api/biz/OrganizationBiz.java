/*
 * Wraps the OrganizationWeb calls in static methods. Each method makes one request and then either
 * maps the JSON reply with Gson or reads it as a single int or boolean. The full organization list
 * is reordered so the official organization comes first. share builds the same text and type codes
 * as GroupBiz.share, but posts to organizations.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.web.OrganizationWeb;
import cn.ixsario.model.Activity;
import cn.ixsario.model.AppBaseModel;
import cn.ixsario.model.Organization;
import cn.ixsario.model.OrganizationInfo;
import cn.ixsario.model.Policy;
import cn.ixsario.model.Recruitment;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OrganizationBiz extends BaseBiz {

	/**
	 * A null parse result, which Gson gives for a JSON null reply, produces an empty list rather
	 * than null.
	 */
	@SuppressWarnings("unchecked")
	public static List<BaseModel> retrieveOrganizations() throws BizFailure,
			ZYException {

		JsonElement e = OrganizationWeb.retrieveOrganizations();

		Gson gson = new Gson();

		List<Organization> orgs = gson.fromJson(e,
				new TypeToken<List<Organization>>() {
				}.getType());

		List<BaseModel> models = new ArrayList<BaseModel>();

		// move the official organization to the front of the list
		Organization officalOrg = new Organization();
		officalOrg.setId(AppConfig.OFFICIAL_ORG_ID);
		if (orgs != null) {
			// indexOf matches through Organization.equals against a probe that carries only the
			// official id. For example, [A, OFFICIAL, C] becomes [OFFICIAL, A, C]. If there is no
			// match, the order is unchanged and the probe is dropped.
			int index = orgs.indexOf(officalOrg);
			if (index != -1) {
				// The parsed record replaces the probe, so the full entry is what gets moved to
				// the front rather than the id-only probe.
				officalOrg = orgs.get(index);
				orgs.remove(index);
				orgs.add(0, officalOrg);
			}
			models.addAll(orgs);
		}

		return models;
	}

	public static int joinOrganization(int orgId, String userName)
			throws BizFailure, ZYException {
		JsonElement e = OrganizationWeb.joinOrganization(orgId, userName);

		// getAsInt fails when the reply is not a single number.
		return e.getAsInt();
	}

	public static void exitOrganization(int orgId) throws BizFailure,
			ZYException {

		OrganizationWeb.exitOrganization(orgId);
	}

	public static List<BaseModel> searchOrganization(String orgName, int maxId)
			throws BizFailure, ZYException {

		// orgName and maxId are forwarded with a fixed count of 20, and the list is returned in
		// reply order without reordering.
		JsonElement e = OrganizationWeb.searchOrganization(orgName, maxId, 20);

		Gson gson = new GsonBuilder().serializeNulls().create();

		List<Organization> orgs = gson.fromJson(e,
				new TypeToken<List<Organization>>() {
				}.getType());

		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(orgs);

		return bms;

	}

	public static User createOrganization(String organizationName,
			String shortName, String userName, boolean agree)
			throws BizFailure, ZYException {
		JsonElement result = OrganizationWeb.createOrganization(
				organizationName, shortName, userName, agree);

		Gson gson = new GsonBuilder().serializeNulls().create();

		// The reply is mapped onto a User, not an Organization.
		return gson.fromJson(result, User.class);
	}

	public static OrganizationInfo retrieveOrganizationDetail(int standardId)
			throws BizFailure, ZYException {

		JsonElement result = OrganizationWeb
				.retrieveOrganizationDetail(standardId);

		Gson gson = new GsonBuilder().serializeNulls().create();

		OrganizationInfo info = gson.fromJson(result, OrganizationInfo.class);

		// Each recruitment runs genPicsAndFiles first. A JSONException from that call is ignored
		// and the recruitment is kept anyway, so recruitModels lists every recruitment in its
		// original order.
		List<Recruitment> recruits = info.getRecruitments();
		List<BaseModel> models = new ArrayList<BaseModel>();
		for (Recruitment r : recruits) {
			try {
				r.genPicsAndFiles();
			} catch (JSONException e) {
				// no op
			}
			models.add(r);
		}
		info.setRecruitModels(models);

		return info;

	}

	public static void setCurrentOrgForMobile(int currentOrgId)
			throws BizFailure, ZYException {

		OrganizationWeb.setCurrentOrgForMobile(currentOrgId);

	}

	public static boolean agreeFreshman(int orgId, int userId)
			throws BizFailure, ZYException {

		JsonElement e = OrganizationWeb.agreeFreshman(orgId, userId);

		// Returns the reply read as a boolean.
		return e.getAsBoolean();

	}

	public static boolean disagreeFreshman(int orgId, int userId)
			throws BizFailure, ZYException {
		JsonElement e = OrganizationWeb.disagreeFreshman(orgId, userId);

		// Returns the reply read as a boolean.
		return e.getAsBoolean();
	}

	/**
	 * Uses the same 100-character cut, "//" comment joining, 【】 wrapping, resource prefix and
	 * relType codes as GroupBiz.share; only the target differs, since orgIds goes to
	 * OrganizationWeb.share.
	 */
	public static void share(String orgIds, String shareComment,
			AppBaseModel appModel) throws BizFailure, ZYException {

		int relType;
		int relevancy;
		String content = appModel.getSummary();
		if (content.length() > 100) {
			content = content.substring(0, 100) + "...";
		}
		if (StringUtil.isEmpty(shareComment)) {
			content = "  【" + content + "】";
		} else {
			content = "  【" + shareComment + "//" + content + "】";
		}
		if (appModel instanceof Recruitment) {
			Recruitment r = (Recruitment) appModel;
			relType = 9;
			relevancy = r.getId();
			content = App.getAppContext().getString(
					R.string.share_one_recruitment)
					+ content;
		} else if (appModel instanceof SupplyDemand) {
			SupplyDemand sd = (SupplyDemand) appModel;

			if (sd.getType() == SupplyDemand.SupplyDemandType.SUPPLY) {
				content = App.getAppContext().getString(
						R.string.share_one_supply)
						+ content;
				relType = 10;
			} else {
				content = App.getAppContext().getString(
						R.string.share_one_demand)
						+ content;
				relType = 11;
			}
			relevancy = sd.getId();
		} else if (appModel instanceof Activity) {
			Activity act = (Activity) appModel;
			relType = 12;
			relevancy = act.getId();
			content = App.getAppContext()
					.getString(R.string.share_one_activity) + content;
		} else {
			// Any model not matched by the branches above is cast to Policy.
			Policy p = (Policy) appModel;
			relevancy = p.getId();
			relType = 13;
			content = App.getAppContext().getString(R.string.share_one_policy)
					+ content;
		}

		OrganizationWeb.share(orgIds, relType, relevancy, content);

	}
}
