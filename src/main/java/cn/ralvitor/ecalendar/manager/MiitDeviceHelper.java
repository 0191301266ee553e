/*
 * Collects the device's OAID and AAID through the MSA identifier SDK. initDevice starts the SDK
 * with this object as listener, and OnSupport stores both IDs in LocationHelper preferences and
 * reports them as one event.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.utils.JsonBuilder;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;


public class MiitDeviceHelper implements IIdentifierListener {

    private static MiitDeviceHelper instance;
    private Context context;
    private LocationHelper myPreferences;

    private MiitDeviceHelper(Context context) {
        this.context = context;
        this.myPreferences = LocationHelper.getInstance(context);
    }

    public static MiitDeviceHelper getInstance(Context context) {
        // The first caller's context fixes the instance, and contexts passed later are ignored.
        if (instance == null) {
            instance = new MiitDeviceHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void initDevice() {
        CallFromReflect(context);
    }

    private int CallFromReflect(Context cxt) {
        // The code is returned here but initDevice discards it, so the IDs arrive only through
        // OnSupport.
        int errCode = MdidSdkHelper.InitSdk(cxt, true, this);
        return errCode;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier nothing is stored or reported, and isSupport is never checked.
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();
        myPreferences.setOaid(oaid);
        String aaid = _supplier.getAAID();
        myPreferences.setAaid(aaid);
        // Both IDs are read before the supplier is shut down.
        _supplier.shutDown();

        EventReporter.report(context, JsonBuilder.create().put("oaid", oaid).put("aaid", aaid).build());
    }

}
