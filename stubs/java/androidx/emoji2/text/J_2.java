// Stand-in for an androidx.emoji2 type known here only as J_2: only ActivityResultContract.d takes it, and no member of it is called.
package androidx.emoji2.text;

public class J_2 {
}
