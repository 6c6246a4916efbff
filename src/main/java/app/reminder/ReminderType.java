/*
 * Lists the six reminder categories, each carrying a string code "0" to "5", a display title and a
 * hint line explaining how that reminder is produced.
 */
package app.reminder;

/*提醒类型*/
public enum  ReminderType {
    BAO_YANG_DAO_QI("0","保养到期提醒","设定默认下次保养周期"),
    BAO_XIAN_DAO_QI("1","保险到期提醒","完善车辆保险日期，每自然年生成到期提醒"),
    NIAN_SHEN_DAO_QI("2","年审到期提醒","完善车辆注册日期，系统将自动推算"),
    HUI_FANG_TI_XING("3","回访提醒","每次车辆离店后，进行服务回访，提高客户满意度"),
    JIAN_CHE_WEN_TI("4","检车到期提醒","未修复的检车问题智能提醒，进行二次营销"),
    QI_TA("5","其他提醒","系统每天定期检车、保险、年审、保养提醒，此类提醒不需要添加");


    ReminderType(String code, String title, String description) {
        this.code = code;
        this.title = title;
        this.description = description;
    }

    public String code;
    public String title ;
    public String description ;
}
