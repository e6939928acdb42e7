/*
 * Supplies Chinese, Thai or Vietnamese display text for the underscore-joined English labels of a
 * device-condition questionnaire, with the language picked once from the JVM default locale. The
 * constructor checks the default locale's display-language name and runs at most one of the three
 * private loaders, which fill the single map. get then only reads that map. Any other language
 * leaves the map empty, so every lookup returns null and callers must supply their own fallback.
 * Lookups are exact and case-sensitive: "Not_Working" and "Not_working_(Loose_LCD)" are separate
 * keys.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QStrings {
    /**
     * Per-instance table, written only while the constructor runs and read only by get. A second
     * instance rebuilds it from scratch rather than sharing it.
     */
    Map<String,String> myMap=new HashMap<String,String>();

    public QStrings(){
        // The no-argument getDisplayLanguage names the language in the default display locale, so
        // these native-script names match only when that locale is itself Chinese, Thai or
        // Vietnamese. For example, a Chinese default shows as "中文" and takes this branch. The
        // else-if chain means the first match wins and the other loaders never run.
        if(Locale.getDefault().getDisplayLanguage().contains("中文")){
            chinese();
        }
        else if(Locale.getDefault().getDisplayLanguage().contains("ไทย")){
            thai();
        }
        else if(Locale.getDefault().getDisplayLanguage().contains("Tiếng Việt")){
            viet();
        }
    }

    /**
     * Loads the Chinese text for each questionnaire key. Several pairs of keys share one value so
     * that differently worded questions display the same way. Examples are the two screen keys,
     * the two body keys, and the two phone-lock keys.
     */
    private void chinese(){
        //chinese
        myMap.put("Display_&_Touch_Screen","液晶螢幕/螢幕玻璃");
        myMap.put("LCD_/_Screen_Glass","液晶螢幕/螢幕玻璃");
        myMap.put("Flawless", "完好無缺");
        myMap.put("2_-3_Minor_Scratches", "輕微刮傷");
        myMap.put("Heavily_Scratched", "嚴重刮傷");
        myMap.put("Cracked", "破裂");
        myMap.put("Not_Working","無法正常顯示");
        myMap.put("Not_working_(Loose_LCD)","無法正常顯示");
        myMap.put("Device_Body_(Side_&_Back_Cover)","手機主體(含相機玻璃、側邊、背蓋)");
        myMap.put("Device_Body_(Back_Panel_/_Cover)","手機主體(含相機玻璃、側邊、背蓋)");
        myMap.put("Minor_Scratches",  "輕微刮傷");
        myMap.put("Heavy_Scratches",  "嚴重刮傷");
        myMap.put("Dented", "凹痕");
        myMap.put("Network_Lock_/_Telco_Lock","帳號登出(Google、其他APP個人帳號)");
        // The embedded \n makes the displayed text break onto two lines, so the view showing it
        // must allow more than one line.
        myMap.put("Phone_Locks_for_Androids_(Network_Lock_or_Passcode_or_Samsung_or_Google_Account_Lock)","帳號登出\n請確認帳號是否已登出");
        myMap.put("Phone_Locks_for_Apple_(Network_lock_or_Network_or_Passcode_or_iCloud)","帳號登出\n請確認帳號是否已登出");
        myMap.put("Locked", "尚未登出");
        myMap.put("Unlocked", "已登出");
        myMap.put("Yes", "有");
        myMap.put("Functional", "功能正常");
        myMap.put("Defective", "無法正常使用");
        myMap.put("Bluetooth", "藍牙");
        myMap.put("Camera", "相機");
        myMap.put("Auto_Focus", "自動對焦");
        myMap.put("Speakers", "喇叭");
        myMap.put("Does_your_device_switch_On?","您的手機是否能開啟？");
        myMap.put("Does_your_device_switch_on_and_have_you_removed_your_Apple_ID/_Google_Account/passcode?","您的設備是否已打開並且您已刪除Apple ID / Google帳戶/密碼？");
        myMap.put("Front_or_back_camera","前後照相機");
        myMap.put("Speakers_(not_working_or_faulty_or_cracked_sound)","喇叭（損壞/破裂聲音）");
        myMap.put("Microphone","麥克風");
        myMap.put("Fingerprint_Sensor","指紋掃描儀");
        myMap.put("Call_function_(gsm)","GSM 通話功能");
        myMap.put("device_battery_(faulty_or_very_low_battery_back_up)","手機電池（電量低/電池損壞）");
        myMap.put("wifi_or_bluetooth_or_gps","wifi/藍牙/GPS");
        myMap.put("Power_/_Home_Button","電源/主頁按鈕");
        myMap.put("volume_button","音量按鈕");




    }

    /**
     * Loads the Thai text. It uses the same key set as the Chinese loader, so any key added in one
     * loader needs an entry here too, or get returns null under Thai.
     */
    private void thai(){
        //thai
        myMap.put("Display_&_Touch_Screen","จอ LCD / กระจกหน้าจอ");
        myMap.put("LCD_/_Screen_Glass","จอ LCD / กระจกหน้าจอ");
        myMap.put("Flawless","ไม่มีรอย");
        myMap.put("2_-3_Minor_Scratches","มีรอยเล็กน้อย 2-3 รอย");
        myMap.put("Heavily_Scratched","มีรอยมาก");
        myMap.put("Cracked","แตก");
        myMap.put("Not_Working","ไม่ทำงาน");
        myMap.put("Not_working_(Loose_LCD)","ไม่ทำงาน");
        myMap.put("Device_Body_(Side_&_Back_Cover)","ตัวเครื่อง (ด้านข้างและด้านหลัง)");
        myMap.put("Device_Body_(Back_Panel_/_Cover)","ตัวเครื่อง (ด้านข้างและด้านหลัง)");
        myMap.put("Minor_Scratches",  "มีรอยเล็กน้อย");
        myMap.put("Heavy_Scratches",  "มีรอยข่วนมาก");
        myMap.put("Dented", "มีรอยบุบ");
        // This value is split across source lines only for length. It is a single string with no
        // line break.
        myMap.put("Phone_Locks_for_Androids_(Network_Lock_or_Passcode_or_Samsung_or_Google_Account_Lock)",
                "ติดล้อคสำหรับเครื่อง Android (ติดล้อคเครือข่าย หรือรหัสหน้าจอ หรือบัญชี Samsung หรือ Google)"
        );
        myMap.put("Network_Lock_/_Telco_Lock","ล็อคเครือข่าย / ล็อค Telco");
        myMap.put("Phone_Locks_for_Apple_(Network_lock_or_Network_or_Passcode_or_iCloud)","ติดล้อคสำหรับเครื่อง Apple (ติดล้อคเครือข่าย หรือรหัสหน้าจอ หรือ iCloud)");
        myMap.put("Locked","ติดล้อค" );
        myMap.put("Unlocked","ไม่ติดล้อค");
        myMap.put("Yes","ใช่");
        myMap.put("Functional","การทำงาน");
        myMap.put("Defective","มีข้อบกพร่อง");
        // The value is identical to the English key, so this entry exists only so the lookup does
        // not return null.
        myMap.put("Bluetooth","Bluetooth");
        myMap.put("Camera","กล้อง");
        myMap.put("Auto_Focus","โฟกัสอัตโนมัติ");
        myMap.put("Speakers","ลำโพง");
        myMap.put("Does_your_device_switch_On?","สภาพเครื่องภายนอก");
        myMap.put("Does_your_device_switch_on_and_have_you_removed_your_Apple_ID/_Google_Account/passcode?","อุปกรณ์ของคุณเปิดและคุณได้ลบ Apple ID / บัญชี Google / รหัสผ่านของคุณหรือไม่");
        myMap.put("Front_or_back_camera","กล้องหน้าหรือกล้องหลัง");
        myMap.put("Speakers_(not_working_or_faulty_or_cracked_sound)","ลำโพง (ไม่ทำงานหรือเสียงแตก เสียงเพี้ยน)");
        myMap.put("Microphone","ไมค์");
        myMap.put("Fingerprint_Sensor","เซ็นเซอร์ลายนิ้วมือ");
        myMap.put("Call_function_(gsm)","ฟังก์ชั่นการโทร (GSM)");
        myMap.put("device_battery_(faulty_or_very_low_battery_back_up)","แบตเตอรี่ (ปลอม หรือการสำรองแบตเตอรี่ต่ำมาก)");
        myMap.put("wifi_or_bluetooth_or_gps","wifi หรือ bluetooth หรือ gps");
        myMap.put("Power_/_Home_Button","ปุ่มเปิด/ปุ่มโฮม");
        myMap.put("volume_button","ปุ่มเพิ่ม-ลดเสียง");
    }




    /**
     * Loads the Vietnamese text. Many values here carry a bracketed explanation of the grade, so
     * they are much longer than the Chinese or Thai ones. Screens showing them must allow
     * wrapping.
     */
    private void viet(){
        //vietnamese
        myMap.put("Display_&_Touch_Screen","Màn hình hiển thị và cảm ứng");
        myMap.put("LCD_/_Screen_Glass","LCD / kính màn hình ");
        myMap.put("Flawless","Không xước");
        myMap.put("2_-3_Minor_Scratches","2-3 vết xước nhỏ (2-3 vết xước kích thước khoảng 2mm có thể nhìn thấy được)");
        myMap.put("Heavily_Scratched","Trầy xước nặng (nhiều vết xước sâu và nhìn thấy rất rõ ràng)");
        myMap.put("Cracked","Nứt (1 hoặc vài vết nứt trên mặt kính màn hình nhìn thấy rõ ràng)");
        myMap.put("Not_Working","không làm việc");
        myMap.put("Not_working_(Loose_LCD)","Không hoạt động (Màn hình sọc hoặc chảy mực, liệt cảm ứng)");
        myMap.put("Device_Body_(Side_&_Back_Cover)","thân thiết bị (nắp bên & mặt sau)");
        myMap.put("Device_Body_(Back_Panel_/_Cover)","thân thiết bị (nắp bên & mặt sau)");
        myMap.put("Minor_Scratches","Trầy xước ( có 2-3 vết xước kích thước khoảng 2mm có thể nhìn thấy được)");
        myMap.put("Heavy_Scratches","Vết xước nặng (có nhiều vết xước kéo dài hoặc chồng chéo nhau trên thân máy có thể thấy rõ ràng)");
        myMap.put("Dented","Lõm (có những vết cấn sâu vào vỏ máy có thể nhìn thấy rõ ràng)");
        // This value is a multi-line notice listing five numbered conditions. The "Locked" and
        // "Unlocked" values below speak of "the conditions above" and depend on it. Changing the
        // list means checking those two entries as well.
        myMap.put("Network_Lock_/_Telco_Lock","LƯU Ý\n\nTrượt xuống để xem và kiểm tra tất cả 5 tình trạng được nêu sau đây:\n\n1.Máy bị KHOÁ nhà mạng (Locked)\n\n2.Máy bị KHOÁ tài khoản iCloud với iPhone hoặc Knox / Google với Android\n\n3.Thân vỏ máy BỂ NÁT hoặc CONG thấy rõ (> 50mm)\n\n4.Màn hình cảm ứng BỂ NÁT hoặc CONG thấy rõ (> 50mm)\n\n5.Máy KHÔNG nhận SIM Việt Nam\n");
        // Unlike the other languages, this value is a numbered two-step instruction separated by
        // \n rather than a short label.
        myMap.put("Phone_Locks_for_Androids_(Network_Lock_or_Passcode_or_Samsung_or_Google_Account_Lock)",
                "LƯU Ý BẠN PHẢI ĐẢM BẢO CÁC BƯỚC SAU:\n1.Không phải máy Lock (Máy nhận sim Việt Nam, có sóng và không sử dụng sim ghép).\n2.Đảm bảo đã Reset dòng 2 (Cài đặt chung – Đặt lại – Xóa tất cả nội dung và cài đặt) và active máy bình thường."
        );
        myMap.put("Phone_Locks_for_Apple_(Network_lock_or_Network_or_Passcode_or_iCloud)","Khóa điện thoại Apple (khóa mạng hoặc mật mã hoặc iCloud)");
        // Under Vietnamese, "Locked" and "Unlocked" become answers about the five-condition notice
        // instead of plain lock states. Their meaning differs from the Chinese and Thai entries
        // for the same keys.
        myMap.put("Locked","CÓ ít nhất một tình trạng nêu trên" );
        myMap.put("Unlocked","KHÔNG có bất kì tình trạng nào nêu trên");
        myMap.put("Yes","Đúng");
        myMap.put("Functional","chức năng");
        myMap.put("Defective","có lỗi");
        myMap.put("Bluetooth","Bluetooth");
        myMap.put("Camera","Máy ảnh");
        myMap.put("Auto_Focus","tự động lấy nét");
        myMap.put("Speakers","loa");
        myMap.put("Does_your_device_switch_On?","thiết bị của bạn có bật không?");
        myMap.put("Does_your_device_switch_on_and_have_you_removed_your_Apple_ID/_Google_Account/passcode?","Thiết bị của bạn có bật và bạn đã xóa ID Apple / Tài khoản Google / mật mã của mình chưa?");
        myMap.put("Front_or_back_camera","camera trước hoặc sau");
        myMap.put("Speakers_(not_working_or_faulty_or_cracked_sound)","loa (dừng hoặc bị lỗi hoặc âm thanh bị nứt)");
        myMap.put("Microphone","micro");
        myMap.put("Fingerprint_Sensor","cảm biến dấu vân tay");
        myMap.put("Call_function_(gsm)","chức năng gọi (GSM)");
        myMap.put("device_battery_(faulty_or_very_low_battery_back_up)","pin thiết bị (pin dự phòng bị lỗi hoặc rất thấp)");
        myMap.put("wifi_or_bluetooth_or_gps","wifi hoặc bluetooth hoặc gps");
        myMap.put("Power_/_Home_Button","nút nguồn / nút home");
        myMap.put("volume_button","Nút âm lượng");
    }




    /**
     * Returns the stored text for an exact key, or null if the key was never loaded. Both a
     * missing key and an unsupported default language end up here. For example, with a Thai
     * default, get("Cracked") returns the Thai value, while with any unmatched language the same
     * call returns null.
     */
    public String  get(String key){

        return myMap.get(key);
    }
}
