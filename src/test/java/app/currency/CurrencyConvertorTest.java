package app.currency;

import static org.junit.Assert.assertEquals;

import app.game.Wallet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/** The convertor panel's buttons act when their press animations finish: gold is exchanged for cash. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyConvertorTest {

    @Test
    public void exchangesAtMostTheGoldHeldAtItsRate() {
        GameStart.begin();
        Wallet.addCurrency(2, 0);
        CurrencyConvertor convertor = new CurrencyConvertor();
        convertor.animationStateComplete(CurrencyConvertor.confirmAnim);
        assertEquals(2, Wallet.getBalance(0), 0);
        for (int i = 0; i < 3; i++) convertor.animationStateComplete(CurrencyConvertor.plusAnim);
        assertEquals(2, convertor.count);
        convertor.animationStateComplete(CurrencyConvertor.minusAnim);
        convertor.animationStateComplete(CurrencyConvertor.confirmAnim);
        assertEquals(1, Wallet.getBalance(0), 0);
        assertEquals(250, Wallet.getBalance(1), 0);
        assertEquals(0, convertor.count);
    }
}
