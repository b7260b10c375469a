package app.model;

/**
 * One option of the shop filter grids (ShopFilterAdapter and co.): label is its value (id),
 * alias the text shown, active whether it can be chosen and hidden whether it is chosen.
 */
public class FlagBean {
	public String label;
	public String alias;
	public boolean active = true;
	public boolean hidden;

	public FlagBean() {

	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean getActive() {
		return active;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getHidden() {
		return hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	// The flash-sale filter (FragmentShopShaixuan_Shangou) names the same fields id, name,
	// selected and enabled.

	public String getId() {
		return label;
	}

	public void setId(String id) {
		this.label = id;
	}

	public void setName(String name) {
		this.alias = name;
	}

	public boolean isSelected() {
		return hidden;
	}

	public void setSelected(boolean selected) {
		this.hidden = selected;
	}

	public boolean isEnabled() {
		return active;
	}

	public void setEnabled(boolean enabled) {
		this.active = enabled;
	}
}
