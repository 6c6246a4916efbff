/*
 * An immutable holder of the fourteen text values printed on one service form. The constructor
 * stores each value as given, nulls included, and the getters only return them; nothing is parsed
 * or formatted, so the total, times and phone numbers are shown as passed in.
 */
package bill;

/**
 * One filled service form (接车单) for the print-form test screen: store, bill number, owner, car,
 * times, service item, total, receptionist and the store's address and contact.
 */
public class ServiceFormRecord {
    /**
     * All fields are final and set once in the constructor.
     */
    private final String shopName;
    private final String orderNo;
    private final String carOwner;
    private final String plate;
    private final String phone;
    private final String brand;
    private final String arriveTime;
    private final String bookTime;
    private final String item;
    private final String total;
    private final String reception;
    private final String address;
    private final String contactPhone;
    private final String contact;

    /**
     * All fourteen arguments are Strings, so the compiler cannot catch a swap: they must come in
     * the order of the field list, from shop name through the store's contact.
     */
    public ServiceFormRecord(String shopName, String orderNo, String carOwner, String plate, String phone, String brand, String arriveTime, String bookTime, String item, String total, String reception, String address, String contactPhone, String contact) {
        this.shopName = shopName;
        this.orderNo = orderNo;
        this.carOwner = carOwner;
        this.plate = plate;
        this.phone = phone;
        this.brand = brand;
        this.arriveTime = arriveTime;
        this.bookTime = bookTime;
        this.item = item;
        this.total = total;
        this.reception = reception;
        this.address = address;
        this.contactPhone = contactPhone;
        this.contact = contact;
    }

    public String getShopName() {
        return shopName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getCarOwner() {
        return carOwner;
    }

    public String getPlate() {
        return plate;
    }

    public String getPhone() {
        return phone;
    }

    public String getBrand() {
        return brand;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public String getBookTime() {
        return bookTime;
    }

    public String getItem() {
        return item;
    }

    public String getTotal() {
        return total;
    }

    public String getReception() {
        return reception;
    }

    public String getAddress() {
        return address;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContact() {
        return contact;
    }
}
