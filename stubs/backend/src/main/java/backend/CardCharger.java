// Stand-in for the app's backend: the seam to the card billing service, which is not rebuilt here.
package backend;

/**
 * Takes card money and registers cards. The default refuses everything (unpaid); the system property
 * backend.cardCharger may name another implementation (public, no-argument constructor) to load instead.
 */
public interface CardCharger {
    /** Charges amount to card (a saved card's id, a PayPal/intent id, or a number typed on the hosted page); true when paid. */
    boolean charge(String userId, String card, double amount);

    /** Registers a card from the gateway's payment method or card number; true when the gateway took it. */
    boolean addCard(String userId, String paymentMethod);

    static CardCharger load() throws ReflectiveOperationException {
        String name = System.getProperty("backend.cardCharger");
        if (name == null || name.isEmpty()) return new Refusing();
        return (CardCharger) Class.forName(name).getDeclaredConstructor().newInstance();
    }

    final class Refusing implements CardCharger {
        public boolean charge(String userId, String card, double amount) { return false; }

        public boolean addCard(String userId, String paymentMethod) { return false; }
    }
}
