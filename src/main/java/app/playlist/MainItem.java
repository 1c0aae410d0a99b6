/*
 * Plain holder for a list's name and source string; both start null until set, and toString prints
 * them.
 */
package app.playlist;

public class MainItem {

	private String src;
	private String name;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "MainItem [list_name=" + name + ", list_src=" + src + "]";
	}

	public void setName(String name) {
		this.name = name;
	}

}
