/*
 * Singleton whose a method hands each block to syrolia.coroutines.b.c.d.a with l_2.g and false,
 * ignoring the context.
 */
package syrolia.coroutines.b;

import syrolia.coroutines.v_2;

final class m_2 extends v_2 {
    public static final m_2 c_3 = new m_2();

    @Override
    public void a(a_fast.c.f_2 context, Runnable block) {
        syrolia.coroutines.b.c.d.a(block, l_2.g, false);
    }

    private m_2() {
    }
}
