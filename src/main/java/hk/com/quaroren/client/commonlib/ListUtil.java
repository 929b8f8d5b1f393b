/*
 * Maps each element of a list through an RxJava Func1 into a new ArrayList of the same size and
 * order; a null list throws.
 */
package hk.com.quaroren.client.commonlib;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public class ListUtil {


    //通过func1将oldList逐项转换为新的list
    public static <F, T> List<T> map(List<F> oldList, Func1<F, T> func1) {

        List<T> toList = new ArrayList<>(oldList.size());

        for (F fValue : oldList) {
            toList.add(func1.call(fValue));
        }

        return toList;
    }
}
