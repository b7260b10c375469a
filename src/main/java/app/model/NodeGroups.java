package app.model;

import java.util.ArrayList;

/**
 * The pinned threads of one header group of the forum screens (notices, services, sub-boards):
 * the short list shown folded (primary, also called the preview) and the full list shown
 * unfolded (secondary, also called all items). version is the fold state ForumHeaderAdapter
 * starts with: "0" folded, "1" unfolded.
 */
public class NodeGroups {
	public ArrayList<QuintetRecord> primaryNodes;
	public ArrayList<QuintetRecord> secondaryNodes;
	public String version = "0";

	public NodeGroups() {

	}

	public ArrayList<QuintetRecord> getPrimaryNodes() {
		return primaryNodes;
	}

	public void setPrimaryNodes(ArrayList<QuintetRecord> primaryNodes) {
		this.primaryNodes = primaryNodes;
	}

	public ArrayList<QuintetRecord> getSecondaryNodes() {
		return secondaryNodes;
	}

	public void setSecondaryNodes(ArrayList<QuintetRecord> secondaryNodes) {
		this.secondaryNodes = secondaryNodes;
	}

	/** The folded list: the primary nodes. */
	public void setPreviewItems(ArrayList<QuintetRecord> previewItems) {
		this.primaryNodes = previewItems;
	}

	/** The unfolded list: the secondary nodes. */
	public void setAllItems(ArrayList<QuintetRecord> allItems) {
		this.secondaryNodes = allItems;
	}

	public String getVersion() {
		return version;
	}
}
