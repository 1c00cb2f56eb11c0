package app.sdk.net;

/**
 * Rotations use three reversals, so no buffer is needed beyond the char arrays.
 */
public class StringRotator {
    /**
     * 翻转一个字符串
     * @param string 入参
     * @return 翻转后的字符串
     */
    public static String reverse(String string) {
        char temp;
        char[] chars = string.toCharArray();
        int size = chars.length;
        //循环交换字符进行翻转
        for (int i = 0; i < size / 2; i++) {
            temp = chars[i];
            chars[i] = chars[size - 1 - i];
            chars[size - 1 - i] = temp;
        }
        return String.valueOf(chars);
    }

    /**
     * 右移一串字符
     * @param string 入参
     * @param rightNum 右移的个数
     * @return 右移后的字符串
     */
    public static String rotateRight(String string,int rightNum) {
        //翻转整个字符串
        string = reverse(string);
        //前后两部分切割
        String left = string.substring(0, rightNum);
        // rightNum must lie between 0 and the length, or substring throws. rotateRight("abcdefg",
        // 2) gives "fgabcde".
        String right = string.substring(rightNum);
        //前后两部分翻转回来
        left = reverse(left);
        right = reverse(right);
        //拼接前后两部分
        return left + right;
    }

    /**
     * 左移一串字符
     * @param string 入参
     * @param leftNum 左移的个数
     * @return 左移后的字符串
     */
    public static String rotateLeft(String string, int leftNum) {
        //前后两部分切割，并且相互翻转
        String left = string.substring(0, leftNum);
        // leftNum must lie between 0 and the length. rotateLeft("abcdefg", 2) gives "cdefgab".
        String right = string.substring(leftNum);
        //前后两部分分别翻转后拼接
        string = reverse(left) + reverse(right);
        //翻转整个字符串
        string = reverse(string);
        return string;
    }

    public static void printDemo(String args[]) {
        System.out.println("左移2位字符串结果：" + rotateLeft("abcdefg",2));
        System.out.println("右移2位字符串结果：" + rotateRight("abcdefg",2));
    }
}
