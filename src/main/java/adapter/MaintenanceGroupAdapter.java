package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.model.MaintenanceData;
import com.jalvonex.supercarstore.model.MileageData;

import java.util.ArrayList;
import java.util.List;

/**
 * The maintenance schedule as a table: a column per mileage, a row per maintenance item. Row 0
 * holds the mileages and column 0 the item names; a cell is marked where the item is due at that
 * mileage, and highlighted mileages are drawn in colour.
 */
public class MaintenanceGroupAdapter {
    private static final int HIGHLIGHT = Color.rgb(0xF5, 0x7C, 0x00);

    private final Activity activity;
    private List<MileageData> mileageList = new ArrayList<MileageData>();
    private List<String> itemNames = new ArrayList<String>();
    private List<List<MaintenanceData>> dataList = new ArrayList<List<MaintenanceData>>();

    public MaintenanceGroupAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setMileageList(List<MileageData> mileageList) {
        this.mileageList = mileageList;
    }

    public void setItemNames(List<String> itemNames) {
        this.itemNames = itemNames;
    }

    public void setDataList(List<List<MaintenanceData>> dataList) {
        this.dataList = dataList;
    }

    /** Rows including the mileage row. */
    public int getRowCount() {
        return dataList.size() + 1;
    }

    /** Columns including the name column. */
    public int getColumnCount() {
        return mileageList.size() + 1;
    }

    public View getCellView(int row, int column) {
        TextView cell = new TextView(activity);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER);
        if (row == 0) {
            if (column > 0) {
                MileageData mileage = mileageList.get(column - 1);
                cell.setText(mileage.mileage + "km");
                cell.setTextColor(mileage.needHighlight ? HIGHLIGHT : Color.DKGRAY);
            }
        } else if (column == 0) {
            cell.setText(row - 1 < itemNames.size() ? itemNames.get(row - 1) : "");
        } else {
            MaintenanceData data = find(dataList.get(row - 1), mileageList.get(column - 1).mileage);
            if (data != null && data.needMaintenance) {
                cell.setText("●");
                cell.setTextColor(data.needHighlight ? HIGHLIGHT : Color.GRAY);
            }
        }
        return cell;
    }

    private static MaintenanceData find(List<MaintenanceData> row, String mileage) {
        for (MaintenanceData data : row) {
            if (TextUtils.equals(data.mileage, mileage)) {
                return data;
            }
        }
        return null;
    }
}
