package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Menu item of a serving (public account). Type 1 sends the value as a keyword; any other type
 * opens the value as a URL.
 */
public class ServingMenu extends BaseModel implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("menu_name")
    private String menuName;

    @SerializedName("menu_type")
    private int menuType;

    @SerializedName("menu_value")
    private String menuValue;

    @SerializedName("sub_menu")
    private List<ServingMenu> subMenus;

    public int getId() {
        return id;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getMenuType() {
        return menuType;
    }

    public String getMenuValue() {
        return menuValue;
    }

    public List<ServingMenu> getSubMenus() {
        return subMenus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<ServingMenu> CREATOR = new Parcelable.Creator<ServingMenu>() {
        @Override
        public ServingMenu createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, ServingMenu.class);
        }

        @Override
        public ServingMenu[] newArray(int size) {
            return new ServingMenu[size];
        }
    };
}
