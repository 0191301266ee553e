package cn.ralvitor.ecalendar.tools.wheel;

/**
 * The simple Array wheel adapter
 * 
 * 
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    /** The default maximum length */
    public static final int DEFAULT_LENGTH = -1;
    
    // items
    private T items[];
    // length
    private int length;
    
    /**
     * Constructor
     * @param items the items
     * @param length the max items length
     */
    public ArrayWheelAdapter(T items[], int length) {
        // A length of -1 (DEFAULT_LENGTH) means no maximum length is set.
        this.items = items;
        this.length = length;
    }
    
    /**
     * Contructor
     * Contains -1 as maximum length
     * 
     * 构造方法
     * @param items the items
     */
    public ArrayWheelAdapter(T items[]) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes give null; a null element in the array would throw here.
        if (index >= 0 && index < getItemsCount()) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // A null array is treated as an empty wheel.
        return items == null ? 0 : items.length;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }

    
}
