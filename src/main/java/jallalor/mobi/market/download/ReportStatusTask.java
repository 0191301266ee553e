/*
 * Sends an install report for each name in the list on a background thread, retrying once per name
 * when the first attempt does not return 200.
 */
package jallalor.mobi.market.download;

import android.os.AsyncTask;

import cn.ralvitor.ecalendar.manager.CommonParams;

import java.util.ArrayList;

public class ReportStatusTask extends AsyncTask<Void, Void, Void>{

    ArrayList<String> packageNames;
    /**
     * Must be called before execute, since reportInstalled walks the list without a null check.
     */
    void setPackageNames(ArrayList<String> packageNames) {
        this.packageNames = packageNames;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return reportInstalled(voids);
    }

    protected Void reportInstalled(Void... voids) {
        for (int i = 0; i < packageNames.size(); i++) {
            String packageName = packageNames.get(i);
            if(CommonParams.getInstance().sendReport(packageName) !=200){
            //失败就再上传一次
            CommonParams.getInstance().sendReport(packageName);
            }
        }
        return null;
    }

}
