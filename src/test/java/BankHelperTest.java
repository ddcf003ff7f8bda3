/*
 * JUnit 5 tests for BankHelper that build a fresh helper from four constructor arguments and then
 * call canAfford, addReserve and canAffordAfterTravel in sequence. The expected results depend on
 * that order: earlier checks, passing or failing, change later results on the same object, and
 * reserves shrink what is available.
 */
import ixrito.BankHelper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BankHelperTest {

	@BeforeEach
	void setUp() throws Exception {
	}

	@AfterEach
	void tearDown() throws Exception {
	}

	@Test
	void testBasics() {
		// Two requests of 75 fit within 200, but a third would bring the total to 225.
		BankHelper bank = new BankHelper(200, 200, 0,0);
		assertTrue(bank.canAfford(75,75));
		assertTrue(bank.canAfford(75,75));
		assertFalse(bank.canAfford(75,75));

		bank = new BankHelper(100, 100, 0,0);
		assertFalse(bank.canAfford(150,0));
		// Failing on the first amount does not block a later request for the second amount alone.
		assertTrue(bank.canAfford(0,75));

		// Only free orders pass without funds.
		assertFalse(new BankHelper(0, 0, 0, 0).canAfford(1, 1));
	}

	@Test
	void testReserve() {
		BankHelper bank = new BankHelper(200, 200, 0,0);
		// With 100 of each reserved, 100 remains: 75 fits, but another 75 would make 150.
		bank.addReserve(100, 100);
		assertTrue(bank.canAfford(75,75));
		assertFalse(bank.canAfford(75,75));

		bank = new BankHelper(200, 200, 0,0);
		bank.addReserve(300, 300);
		// A zero-cost request passes even when the reserves exceed the funds.
		assertTrue(bank.canAfford(0,0));
	}

	@Test
	void testIncome() {
		BankHelper bank = new BankHelper(150, 50, 1, 0.5);
		assertFalse(bank.canAfford(100, 100));
		assertFalse(bank.canAfford(0, 10));
		assertTrue(bank.canAfford(140, 0));
		
		bank = new BankHelper(150, 50, 1, 0.5);
		assertFalse(bank.canAfford(150, 100));
		assertFalse(bank.canAfford(0, 10));
		assertFalse(bank.canAfford(140, 0));
		
		bank = new BankHelper(150, 50, 1, 1);
		assertFalse(bank.canAfford(100, 100));
		assertFalse(bank.canAfford(0, 10));
		assertFalse(bank.canAfford(140, 0));
		
		bank = new BankHelper(200, 50, 1, 0.5);
		bank.addReserve(70, 0);
		assertFalse(bank.canAfford(100, 100));
		assertFalse(bank.canAfford(140, 0));
		
		bank = new BankHelper(150, 50, 1, 0.5);
		assertFalse(bank.canAfford(100, 100));
		assertFalse(bank.canAfford(250, 0));
		assertFalse(bank.canAfford(5, 0));
		
		bank = new BankHelper(100, 100, 1, 1);
		assertFalse(bank.canAfford(110, 40));
		assertFalse(bank.canAfford(0, 80));
		assertFalse(bank.canAfford(5, 0));
		assertFalse(bank.canAfford(0, 5));
		
		bank = new BankHelper(100, 100, 1, 1);
		assertFalse(bank.canAfford(150, 0));
		assertFalse(bank.canAfford(0, 140));
		assertFalse(bank.canAfford(5, 0));
		assertFalse(bank.canAfford(0, 14));
		
	}

	@Test
	void testNoIncome() {
		BankHelper bank = new BankHelper(200, 200, 0,0);
		bank.addReserve(100, 100);
		// After the 175 request fails, even 5 of the first amount is refused. The second amount
		// still has 100 free, so 75 and then 15 (total 90) pass, and a further 15 (total 105)
		// fails.
		assertFalse(bank.canAfford(175,75));
		assertFalse(bank.canAfford(5, 0));
		assertTrue(bank.canAfford(0,75));
		assertTrue(bank.canAfford(0,15));
		assertFalse(bank.canAfford(0,15));

		bank = new BankHelper(200, 200, 0,0);
		bank.addReserve(100, 100);
		assertFalse(bank.canAfford(105,0));
		assertFalse(bank.canAfford(0,105));
		assertFalse(bank.canAfford(5, 0));
		assertFalse(bank.canAfford(0,5));
		assertTrue(bank.canAfford(0,0));

		bank = new BankHelper(200, 200, 1,0);
		bank.addReserve(100, 100);
		assertFalse(bank.canAfford(105,105));
		assertFalse(bank.canAfford(0,5));
		// With the third argument at 1, a small first-amount request passes again after the
		// combined failure.
		assertTrue(bank.canAfford(5, 0));

		bank = new BankHelper(200, 200, 1,0);
		bank.addReserve(100, 100);
		assertFalse(bank.canAfford(50,105));
		assertFalse(bank.canAfford(0,105));
		assertTrue(bank.canAfford(95, 0));
	}

	@Test
	void testAfterTravel() {
		BankHelper bank = new BankHelper(100,0,1,0);
		// The expected results fit 100 + 301 * 1 = 401 reaching 400, while 100 + 299 * 1 = 399
		// does not; after the passing call, a further 10 is refused.
		assertTrue(bank.canAffordAfterTravel(301, 400, 0));
		assertFalse(bank.canAfford(10, 0));

		bank = new BankHelper(100,0,1,0);
		assertFalse(bank.canAffordAfterTravel(299, 400, 0));
		assertFalse(bank.canAfford(10, 0));


		bank = new BankHelper(100,150,1,1);
		assertFalse(bank.canAffordAfterTravel(50, 200, 200));
		assertTrue(bank.canAfford(0, 40));

		bank = new BankHelper(100,150,1,1);
		assertFalse(bank.canAffordAfterTravel(50, 200, 200));
		assertFalse(bank.canAfford(0, 60));

		bank = new BankHelper(100,150,1,0);
		assertFalse(bank.canAffordAfterTravel(500, 200, 200));
		assertFalse(bank.canAfford(150, 0));


		bank = new BankHelper(100,100,1,1);
		bank.addReserve(50, 50);
		assertFalse(bank.canAffordAfterTravel(10, 70, 70));
		assertFalse(bank.canAfford(10, 10));

		bank = new BankHelper(100,100,1,1);
		bank.addReserve(50, 50);
		assertFalse(bank.canAfford(60,60));
		assertFalse(bank.canAffordAfterTravel(1000, 10, 10));

		bank = new BankHelper(100,100,1,1);
		bank.addReserve(50, 50);
		// With 50 of each reserved, a need of 40 and 40 after 1000 passes, while 60 and 60 fails
		// in the next case.
		assertTrue(bank.canAffordAfterTravel(1000, 40, 40));

		bank = new BankHelper(100,100,1,1);
		bank.addReserve(50, 50);
		assertFalse(bank.canAffordAfterTravel(1000, 60, 60));
		
	}

}
