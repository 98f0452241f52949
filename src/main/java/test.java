/*
 * Small console check of two helpers: splitMap, which trims a map in place to its first entries in
 * iteration order, and date2mills, which turns a GMT date string into epoch milliseconds.
 */
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

public class test {
    public static void main(String[] args) {

        // TreeMap sorts its keys, giving c, d, f, s, sd, w. Splitting at 5 keeps c through sd and
        // drops w, and the third print shows the original map changed as well.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("c", "dggfd");
        treeMap.put("d", "fff");
        treeMap.put("sd", "ddd");
        treeMap.put("f", "sss");
        treeMap.put("w", "eee");
        treeMap.put("s", "www");

        System.out.println(treeMap);
        Map split = splitMap(treeMap, 5);
        System.out.println(split);
        System.out.println(treeMap);

    }

    public static String date2mills(String dateGMT) {
        String result = "";
        try {
            // The pattern expects a day name, day of month, English month, year, time and zone.
            // Any parse failure, or a null input, is printed and the still-unset result is
            // returned.
            DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date myDate = dateFormat.parse(dateGMT.trim());
            result = myDate.getTime() + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 只保留map中前splitSize个元素，其余的从原map中删除
     *
     * @param map
     * @param splitSize
     * @return
     */
    private static Map splitMap(Map<String, String> map, int splitSize) {

        if (map == null) {
            return map;
        }
        int mapSize = map.size();
        // A map already within the size comes back untouched. A splitSize of 0 or less skips the
        // walk below and clears the map.
        if (mapSize <= splitSize) {
            return map;
        }
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        for (int i = 0; i < splitSize; i++) {
            if (iterator.hasNext()) {
                iterator.next();
            }
        }

        while (iterator.hasNext()) {
            iterator.next();
            // Removing through the key-set iterator deletes the entry from the map itself, so the
            // returned map is the same object, now shortened.
            iterator.remove();
        }

        return map;
    }

}
