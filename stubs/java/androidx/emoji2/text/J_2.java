// Stand-in for a shrunk androidx.emoji2 type whose real name is not known: only ActivityResultContract.d takes it, and no member of it is called.
package androidx.emoji2.text;

public class J_2 {
}
