package cn.ixsario.ui.care;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fixed categories of stock care comments. Each entry has an "id" (a decimal integer string)
 * and a "name".
 */
public class CommentCategoryList {

	private static final String[] NAMES = { "学习", "纪律", "品德", "生活", "健康", "其他" };

	public static List<Map<String, String>> GetCommentCategoryList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < NAMES.length; i++) {
			Map<String, String> category = new HashMap<String, String>();
			category.put("id", String.valueOf(i + 1));
			category.put("name", NAMES[i]);
			list.add(category);
		}
		return list;
	}
}
