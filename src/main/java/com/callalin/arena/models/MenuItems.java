/*
 * A fixed holder for one navigation-menu row: a title, an int icon and a downVisibility string,
 * all set once in the constructor.
 */
package com.callalin.arena.models;

/*
 네비게이션 메뉴 항목 (제목, 아이콘, 레이아웃 종류)
 */
public class MenuItems {
	private String title;
	private int icon;
	private String downVisibility;

	public MenuItems(String title, int icon, String downVisibility) {
		this.title = title;
		this.icon = icon;
		this.downVisibility = downVisibility;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public String getDownVisibility() {
		return downVisibility;
	}
}
