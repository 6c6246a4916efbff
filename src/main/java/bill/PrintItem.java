/*
 * Holds one printable bill line. The name, value and amount carry print priority levels 1, 2 and
 * 3, while the optional remark has no level and is set only by the four-argument constructor.
 */
package bill;

import com.jalvonex.supercarstore.printer.annotation.PrintPriorityLevel;

public class PrintItem {

    @PrintPriorityLevel(1)
    public String name;
    @PrintPriorityLevel(2)
    public String value;
    @PrintPriorityLevel(3)
    public float amount;

    public String remark;

    public PrintItem(String name, String value, float amount) {
        this.name = name;
        this.value = value;
        this.amount = amount;
    }

    public PrintItem(String name, String value, float amount, String remark) {
        this.name = name;
        this.value = value;
        this.amount = amount;
        this.remark = remark;
    }
}
