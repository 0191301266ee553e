/*
 * Stateless type with no fields or methods; only its type carries meaning.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

public class LifeEmptyBean {
}
