/*
 * The start's session (stand-in for the phone): runs inside Robolectric's sandbox, so JUnit starts
 * it (Start.main). Not a test: its name keeps it out of the test run.
 */
package standin.phone;

import android.os.Message;
import android.os.Handler;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import standin.cloud.CloudServer;
import standin.mower.Mower;
import standin.mower.ShadowMowerDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMowerDevice.class, ShadowBackKey.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {

    @Test
    public void run() throws Exception {
        String staff = System.getProperty("start.staff");
        CloudServer cloud = CloudServer.start(staff == null ? null : new File(staff));
        System.setProperty("miimonitor.cloud", cloud.url());
        String[] model = System.getProperty("start.model", "VP9K,EU,3000").split(",");
        byte[] modelCode = Mower.modelCode(model[0], model[1], Integer.parseInt(model[2]));
        String mainVersion = System.getProperty("start.main", "1.0.0"), dispVersion = System.getProperty("start.disp", "1.0.0");
        Mower mower = new Mower(System.getProperty("start.serial", "ABCD-1234567"),
                System.getProperty("start.mac", "00:11:22:33:44:55"), modelCode, mainVersion, dispVersion);
        Mower.install(mower);
        // start.paired: more mowers paired on the phone, each answering as the first does
        String[] paired = System.getProperty("start.paired", "").split(",");
        for (int i = 0; i < paired.length; i++) {
            if (!paired[i].trim().isEmpty()) {
                String mac = String.format("%s:%02X", mower.mac().substring(0, 14),
                        (Integer.parseInt(mower.mac().substring(15), 16) + i + 1) & 0xFF);
                Mower.install(new Mower(paired[i].trim(), mac, modelCode, mainVersion, dispVersion));
            }
        }

        Phone phone = new Phone().launch(ActivitySplash.class);
        show(phone);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split(" ", 3);
            String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
            try {
                switch (words[0]) {
                    case "quit":
                        cloud.stop();
                        return;
                    case "tap": phone.tap(rest); break;
                    case "type": phone.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "touch": {
                        String[] t = rest.split(" ");
                        phone.touch(t[0], t[1], Float.parseFloat(t[2]), Float.parseFloat(t[3]));
                        break;
                    }
                    case "pick": phone.pick(words[1], words[2]); break;
                    case "back": phone.back(); break;
                    case "wait": phone.waitSeconds(Double.parseDouble(rest)); break;
                    case "png": phone.png(rest); break;
                    case "alarm": phone.fireAlarm(); break;
                    case "qr": scanQr(phone, rest); break;
                    case "mower": mower(phone, mower, words); break;
                    default: throw new IllegalArgumentException("unknown action: " + words[0]);
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            show(phone);
        }
        cloud.stop();
    }

    private Toast toast;

    /** Prints the screen, and the toast shown since the last action. */
    private void show(Phone phone) {
        System.out.print(phone.screen());
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.print("-- toast: " + ShadowToast.getTextOfLatestToast() + "\n");
        }
        System.out.println();
    }

    /** Hands the text to the barcode view as if its camera had read that QR code. */
    private static void scanQr(Phone phone, String text) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) phone.find("camera_view")).getBarcodeView();
        Field field = BarcodeView.class.getDeclaredField("resultCallback");
        field.setAccessible(true);
        // Unlike a real camera read, the decoded result here has no result points, raw bytes or
        // source image. Only the text and the QR_CODE format are set, so code that reads anything
        // else from the result gets nothing.
        BarcodeResult result = new BarcodeResult(new com.google.zxing.Result(text, null, null, BarcodeFormat.QR_CODE), null);
        ((Handler.Callback) field.get(view)).handleMessage(Message.obtain(null, R.id.zxing_decode_succeeded, result));
        phone.settle();
    }

    private static void mower(Phone phone, Mower mower, String[] words) {
        String[] arg = words.length > 2 ? words[2].split(" ") : new String[0];
        switch (words[1]) {
            case "battery": mower.setBattery(Integer.parseInt(arg[0])); break;
            case "warning": mower.setWarning(Integer.decode(arg[0])); break;
            case "cover": mower.setCoverOpen(arg[0].equals("open")); break;
            case "drop": mower.dropLink(); break;
            case "page": { // CANID PAGE b1..b7: what the mower holds on that page; no bytes: print it
                if (arg.length == 2) {
                    StringBuilder held = new StringBuilder("mower: page " + arg[0] + " " + arg[1] + ":");
                    byte[] page = mower.getPage(Integer.decode(arg[0]), Integer.decode(arg[1]));
                    for (int i = 1; i < page.length; i++) {
                        held.append(String.format(" 0x%02X", page[i] & 0xFF));
                    }
                    System.out.println(held);
                    break;
                }
                byte[] data = new byte[8];
                for (int i = 2; i < arg.length && i < 9; i++) data[i - 1] = (byte) (int) Integer.decode(arg[i]);
                mower.putPage(Integer.decode(arg[0]), Integer.decode(arg[1]), data);
                break;
            }
            case "state":
                System.out.println(String.format("mower: sts 0x%04X, battery %d%%, blade %s, wheels %d/%d, link %s (%d connects)",
                        mower.sts(), mower.battery(), mower.blade() ? "on" : "off", mower.leftWheel(), mower.rightWheel(),
                        mower.isLinked() ? "up" : "down", mower.connections()));
                break;
            default: throw new IllegalArgumentException(
                    "mower battery N | warning ID | cover open|closed | drop | page ID PAGE b1..b7 | state");
        }
        phone.settle();
    }
}
