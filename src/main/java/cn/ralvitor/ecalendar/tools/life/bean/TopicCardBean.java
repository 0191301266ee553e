package cn.ralvitor.ecalendar.tools.life.bean;

/**
 * Marks where the community feed shows its topic card (the prompt row the server asks for).
 */
public class TopicCardBean {
}
