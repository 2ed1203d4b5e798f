package kDev.Zagron.Model.Data;

/**
 * Drawer rows: iconInfo[i] is {action code, drawable id} for titles[i].
 */
public class DrawerModel {
    private String[] titles;
    private int[][] iconInfo;

    public DrawerModel(String[] titles, int[][] iconInfo) {
        this.titles = titles;
        this.iconInfo = iconInfo;
    }

    public int[] getIconInfo(int i) {
        return iconInfo[i];
    }

    public String getTitle(int i) {
        return titles[i];
    }

    public int getCount() {
        return titles.length;
    }
}
