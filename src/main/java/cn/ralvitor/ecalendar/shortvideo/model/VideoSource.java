package cn.ralvitor.ecalendar.shortvideo.model;

/**
 * Something that names one short video well enough to open it on its own: its post, its item, its
 * cover image and its title.
 */
public interface VideoSource {
    String getPostId();

    String getItemId();

    String getImgUrl();

    String getTitle();
}
