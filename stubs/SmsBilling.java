/**
 * Stand-in for the operator's premium-SMS billing service, which is not rebuilt here. Every send
 * answers unpaid. Only a test's own call to setPaid makes it answer paid.
 */
public class SmsBilling {
    private static boolean paid = false;

    static void setPaid(boolean answer) {
        paid = answer;
    }

    // Sends one premium message carrying the purchase code; true when the operator charged it.
    static boolean send(String code) {
        return paid;
    }
}
