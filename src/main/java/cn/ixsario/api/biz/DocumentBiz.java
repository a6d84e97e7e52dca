/*
 * Fetches documents for the current user's default org. retrieveAllDocs reads one combined
 * payload, maps it with Gson into DocModel and splits it into four titled DocGroups. The other
 * retrieve methods each fetch one category as a plain list. saveToMyDoc and deleteDoc forward a
 * file id with the same org id.
 */
package cn.ixsario.api.biz;

import android.content.Context;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.web.DocumentWeb;
import cn.ixsario.model.DocGroup;
import cn.ixsario.model.Document;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DocumentBiz extends BaseBiz {

	public static List<DocGroup> retrieveAllDocs() throws BizFailure,
			ZYException {
		// The context is used only to load the four group titles from string resources.
		Context context = App.getAppContext();
		int tid = App.getCurrentUser().getDefaultOrgId();
		JsonElement json = DocumentWeb.retrieveAllDocs(tid);
		Gson gson = new GsonBuilder().serializeNulls().create();
		// DocModel maps its fields through @SerializedName. A key absent from the payload leaves
		// that list null, and the null is passed into the DocGroup as it is.
		DocModel dm = gson.fromJson(json, DocModel.class);
		List<DocGroup> docGroups = new ArrayList<DocGroup>();
		// Groups are built in a fixed order: my docs, personal letters, at-me docs and public
		// docs, so index 0 is always my docs.
		docGroups.add(new DocGroup(context.getString(R.string.my_doc),
				dm.myDocs));
		docGroups.add(new DocGroup(context
				.getString(R.string.personal_letter_doc), dm.personalDocs));
		docGroups.add(new DocGroup(context.getString(R.string.at_me_doc),
				dm.atmeDocs));
		docGroups.add(new DocGroup(context.getString(R.string.public_doc),
				dm.publicDocs));
		return docGroups;
	}

	public static void saveToMyDoc(String fileID) throws BizFailure,
			ZYException {
		int tid = App.getCurrentUser().getDefaultOrgId();
		// The file id is sent with the current user's default org id.
		DocumentWeb.saveToMyDoc(fileID, tid);
	}

	public static void deleteDoc(String fileID) throws BizFailure, ZYException {
		int tid = App.getCurrentUser().getDefaultOrgId();
		DocumentWeb.deleteDoc(fileID, tid);
	}

	public static List<Document> retrieveMyDocs() throws BizFailure,
			ZYException {
		int tid = App.getCurrentUser().getDefaultOrgId();
		JsonElement json = DocumentWeb.retrieveMyDocs(tid);
		Gson gson = new GsonBuilder().serializeNulls().create();
		// The anonymous TypeToken keeps the generic type so Gson builds Document items. The same
		// shape repeats in the three methods below, each calling a different DocumentWeb endpoint.
		List<Document> dms = gson.fromJson(json,
				new TypeToken<List<Document>>() {
				}.getType());
		return dms;
	}

	public static List<Document> retrievePersonalDocs() throws BizFailure,
			ZYException {
		int tid = App.getCurrentUser().getDefaultOrgId();
		JsonElement json = DocumentWeb.retrievePersonalDocs(tid);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Document> dms = gson.fromJson(json,
				new TypeToken<List<Document>>() {
				}.getType());
		return dms;
	}

	public static List<Document> retrieveAtMeDocs() throws BizFailure,
			ZYException {
		int tid = App.getCurrentUser().getDefaultOrgId();
		JsonElement json = DocumentWeb.retrieveAtMeDocs(tid);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Document> dms = gson.fromJson(json,
				new TypeToken<List<Document>>() {
				}.getType());
		return dms;
	}

	public static List<Document> retrievePublicDocs() throws BizFailure,
			ZYException {
		int tid = App.getCurrentUser().getDefaultOrgId();
		JsonElement json = DocumentWeb.retrievePublicDocs(tid);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Document> dms = gson.fromJson(json,
				new TypeToken<List<Document>>() {
				}.getType());
		return dms;
	}

	/**
	 * Holds the four lists of the combined payload. Gson fills these fields by reflection, so they
	 * have no setters.
	 */
	private static class DocModel {
		@SerializedName("myFile")
		List<Document> myDocs;
		@SerializedName("messageFile")
		List<Document> personalDocs;
		@SerializedName("atmeFile")
		List<Document> atmeDocs;
		@SerializedName("publicFile")
		List<Document> publicDocs;
	}
}
