package cn.ralvitor.ecalendar.publish;

/**
 * What a news header's buttons ask of the screen that shows it: share, scroll to the list of
 * useful votes, vote useful or useless; and the content model that the header's reports carry.
 */
public interface ContentCallback {

    void onShareClick();

    void onScrollToUsefulList();

    String getContentModel();

    void onUsefulClick();

    void onUselessClick();
}
