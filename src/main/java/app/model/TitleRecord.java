package app.model;

/**
 * One row of the consultants' block on a new-condo detail page (HouseDetailAct.guwenItems,
 * shown by GuwenAdapter). The page adds one empty row; the row carries no data of its own.
 */
public class TitleRecord {

	public TitleRecord() {

	}
}
