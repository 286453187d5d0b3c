package com.fr.android.platform.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fr.android.stable.IFReportShowType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a server's directory: a report (.cpt), a form (.frm), a link or a folder holding
 * child entries. It is built from the entry's JSON, which it keeps:
 * {"id", "text", "url", "showType": "view"|"write", "favoriteid": n (0 = not a favourite),
 * "children": [entries]}. Other keys (such as "bilink") stay readable through getNodeJSON.
 */
public class IFEntryNode implements Parcelable {

    private String id;
    private String text;
    private String url;
    private IFReportShowType showType;
    private int favoriteid;
    private String nodeJSON;
    private String pinyinFirstLetters = "";
    private List<IFEntryNode> childNodes = new ArrayList<IFEntryNode>();

    public IFEntryNode(JSONObject json) {
        nodeJSON = json.toString();
        id = json.optString("id");
        text = json.optString("text");
        url = json.optString("url");
        showType = IFReportShowType.parseSring(json.optString("showType"));
        favoriteid = json.optInt("favoriteid");
        JSONArray children = json.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                if (child != null) {
                    childNodes.add(new IFEntryNode(child));
                }
            }
        }
    }

    protected IFEntryNode(Parcel in) {
        id = in.readString();
        text = in.readString();
        url = in.readString();
        showType = IFReportShowType.values()[in.readInt()];
        favoriteid = in.readInt();
        nodeJSON = in.readString();
        pinyinFirstLetters = in.readString();
        in.readTypedList(childNodes, CREATOR);
    }

    public static final Creator<IFEntryNode> CREATOR = new Creator<IFEntryNode>() {
        @Override
        public IFEntryNode createFromParcel(Parcel in) {
            return new IFEntryNode(in);
        }

        @Override
        public IFEntryNode[] newArray(int size) {
            return new IFEntryNode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(url);
        dest.writeInt(showType.ordinal());
        dest.writeInt(favoriteid);
        dest.writeString(nodeJSON);
        dest.writeString(pinyinFirstLetters);
        dest.writeTypedList(childNodes);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public IFReportShowType getShowType() {
        return showType;
    }

    /**
     * The JSON this node was built from, as text.
     */
    public String getNodeJSON() {
        return nodeJSON;
    }

    /**
     * A favourite has the positive id the server gave it; un-favouriting stores 0.
     */
    public boolean isFavorite() {
        return favoriteid > 0;
    }

    public void setFavoriteid(int favoriteid) {
        this.favoriteid = favoriteid;
    }

    public void setPinyinFirstLetters(String pinyinFirstLetters) {
        this.pinyinFirstLetters = pinyinFirstLetters;
    }

    /**
     * The direct children; empty for a leaf, never null.
     */
    public List<IFEntryNode> getChildNodes() {
        return childNodes;
    }

    /**
     * The given node followed by all its descendants, depth first.
     */
    public List<IFEntryNode> getAllChildNodes(IFEntryNode node) {
        List<IFEntryNode> result = new ArrayList<IFEntryNode>();
        if (node != null) {
            result.add(node);
            for (IFEntryNode child : node.getChildNodes()) {
                result.addAll(getAllChildNodes(child));
            }
        }
        return result;
    }
}
