/*
 * Asks the update endpoint for the newest version and parses its XML reply into an UpdateInfo.
 * checkUpdate fills a parameter table and lets CommonParams add its shared parameters. It then
 * sends the request and runs the reply through a SAX parser with the inner UpdateXmlHandler.
 * getUpdateInfo hands back whatever that parse produced. The request is synchronous and every
 * failure is caught and printed, so UpdateNotifier calls checkUpdate on a worker thread and reads
 * the result right after.
 */
package cn.ralvitor.ecalendar.update;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonParams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateChecker {

    /**
     * Starts as an empty UpdateInfo, so getUpdateInfo never returns null even when the check
     * fails.
     */
    private UpdateInfo updateInfo = new UpdateInfo();
    // 检查新版本

    /**
     * 检查新版本
     */
    public void checkUpdate(Context application, String packageName) {
        // 新版更新参数
        Hashtable<String, String> hash = new Hashtable<>();
        hash.put("epid", "YOUR_EPID");
        hash.put("pkg", packageName);
        hash.put("dev", "android_phone");
        hash.put("app_key", "YOUR_APP_KEY");
        CommonParams.addCommonParams(ApplicationManager.appContext, hash);
        CommonParams params = CommonParams.getInstance();
        UpdateXmlHandler updateXmlHandler = new UpdateXmlHandler();
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // The handler reads each element's local name, which a parser only fills in when it is
        // aware of namespaces.
        saxParserFactory.setNamespaceAware(true);
        // 禁止解析外部实体，不支持时忽略
        try {
            // Both features share one try, so if the first is rejected the second is not
            // attempted.
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }
        InputStream inputStream = null;
        try {
            String str = params.request("https://update.app.example/api/ckver", hash);
            MLog.i(str);
            // If request returns null, this line throws and the catch below leaves updateInfo
            // unchanged.
            inputStream = new ByteArrayInputStream(str.getBytes());
            SAXParser parser = saxParserFactory.newSAXParser();
            parser.parse(inputStream, updateXmlHandler);
            // updateInfo is replaced only after the whole parse succeeds; a network or parse
            // failure keeps the earlier object.
            updateInfo = updateXmlHandler.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    // 返回最新的版本信息updateInfo

    /**
     * 返回最新的版本信息updateInfo
     *
     * @return
     */
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }


    /**
     * Collects element text into one buffer. At each closing tag it copies the buffered text into
     * the UpdateInfo field matching the local name.
     */
    class UpdateXmlHandler extends DefaultHandler {
        private UpdateInfo info = new UpdateInfo();
        /**
         * Holds all text seen since the last closing tag, including whitespace between tags, which
         * is why most values are trimmed.
         */
        private StringBuffer sb = new StringBuffer();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // The guard keeps the equals calls below from throwing on a null name; returning here
            // also skips the buffer reset at the end.
            if (localName == null) {
                return;
            }
            // matches("[0-9]+") skips an empty string, but numbers too large for an int still
            // make Integer.valueOf throw, aborting the parse.
            if ("status".equals(localName) && sb.toString().trim().matches("[0-9]+")) {
                info.status = Integer.valueOf(sb.toString().trim());
            }

            // 版本号
            if (localName.equals("vc")) {
                if (sb.toString().trim().matches("[0-9]+")) {
                    info.versionCode = Integer.valueOf(sb.toString().trim());
                }
                // 版本名
            } else if (localName.equals("vn")) {

                // vn and vd are stored untrimmed. For example, after "<root>\n  <vn>1.2</vn>" the
                // name holds "\n  1.2", including the whitespace before the tag.
                info.versionName = sb.toString();
            } else if (localName.equals("vd")) {

                info.versionDesc = sb.toString();
            } else if (localName.equals("url")) {

                info.url = sb.toString().trim();
            } else if (localName.equals("md5")) {

                info.md5 = sb.toString().trim();
            } else if (localName.equals("lv")) {
                if (sb.toString().trim().matches("[0-9]+")) {
                    info.minVersionCode = Integer.valueOf(sb.toString().trim());
                }
            } else if (localName.equals("title")) {
                info.title = sb.toString().trim();
            } else if (localName.equals("btn")) {
                info.buttonText = sb.toString().trim();
            }
            // Clearing at every end tag, parents included, keeps one element's text from leaking
            // into the next.
            sb.delete(0, sb.toString().length());
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // A parser may split one element's text across several calls, so the pieces are
            // appended rather than assigned.
            sb.append(new String(ch, start, length));
        }

        public UpdateInfo getInfo() {
            return info;
        }
    }


}
