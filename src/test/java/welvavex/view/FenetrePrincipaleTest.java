/*
 * Tests whole games through FenetrePrincipale and its real controller, grid and board panel.
 * Synthetic clicks and key presses go to the panel and buttons are clicked by their text, all on
 * the EDT. Modal JOptionPane dialogs are answered by polling the open windows from the test
 * thread. ouvrir, or the window lookup in the startup test, must run first, because prendre fills
 * the four fields every helper reads. fermer stops the window's timer and disposes it after each
 * test.
 */
package welvavex.view;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import welvavex.Main;
import welvavex.controller.JeuController;
import welvavex.model.GrilleSudoku;

/**
 * Tests des parties du jeu, à travers la fenêtre telle que Main la construit.
 */
class FenetrePrincipaleTest {

    private FenetrePrincipale fenetre;
    private JeuController controller;
    private GrilleSudoku grille;
    private PanneauGrille panneau;

    // =========================================================
    // OUTILS
    // =========================================================

    @BeforeAll
    static void initialiserAwt() {
        // Charge MouseEvent avant toute fenêtre : son initialisation sur l'EDT peut bloquer
        // contre le fil X11 qui la demande au même moment.
        MouseEvent.getMouseModifiersText(0);
    }

    /**
     * Builds and shows the window in two separate EDT round trips, so the fields are set before it
     * becomes visible.
     */
    private void ouvrir() throws Exception {
        surEdt(() -> prendre(new FenetrePrincipale()));
        surEdt(() -> fenetre.setVisible(true));
    }

    /**
     * Reads the private controller field by reflection. A lookup failure becomes an
     * AssertionError, so the test fails instead of erroring.
     */
    private void prendre(FenetrePrincipale f) {
        try {
            Field champ = FenetrePrincipale.class.getDeclaredField("controller");
            champ.setAccessible(true);
            fenetre    = f;
            controller = (JeuController) champ.get(f);
            grille     = controller.getGrille();
            panneau    = f.getPanneauGrille();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @AfterEach
    void fermer() throws Exception {
        // Skipped when a test failed before any window was taken. The timer is stopped before
        // dispose.
        if (fenetre != null) surEdt(() -> { fenetre.arreterTimer(); fenetre.dispose(); });
    }

    private static void surEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Lance l'action sur l'EDT, attend son dialogue, y répond et rend le message affiché. */
    private static String repondre(Runnable action, Object reponse) throws Exception {
        // invokeLater is used so the modal dialog blocks the EDT rather than the test thread,
        // which must stay free to find and answer it.
        if (action != null) SwingUtilities.invokeLater(action);
        // Polls up to 100 times, 50 ms apart, so it waits about five seconds at most.
        for (int essai = 0; essai < 100; essai++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // Answers the first showing JDialog, through the first JOptionPane inside it.
                    JOptionPane pane = composants(w, JOptionPane.class).get(0);
                    Object msg = pane.getMessage();
                    // Setting the value is what makes a JOptionPane dialog close and return that
                    // value to its caller.
                    surEdt(() -> pane.setValue(reponse));
                    // An empty round trip through the EDT gives the code after the dialog a chance
                    // to run before the caller checks the window.
                    surEdt(() -> {});
                    // The message may be a JLabel or any other object; anything other than a
                    // JLabel is turned into text with String.valueOf.
                    return msg instanceof JLabel ? ((JLabel) msg).getText() : String.valueOf(msg);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("aucun dialogue affiché");
    }

    private static <T> List<T> composants(Container c, Class<T> type) {
        List<T> liste = new ArrayList<>();
        // A JMenu keeps its items in its popup rather than as child components, so
        // getMenuComponents is needed to reach menu items.
        for (Component enfant : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            if (type.isInstance(enfant)) liste.add(type.cast(enfant));
            if (enfant instanceof Container) liste.addAll(composants((Container) enfant, type));
        }
        return liste;
    }

    /** Bouton ou élément de menu portant ce texte. */
    private AbstractButton bouton(String texte) {
        // Searches the content pane, then the menu bar, and returns the first button with that
        // exact text.
        List<AbstractButton> tous = composants(fenetre.getContentPane(), AbstractButton.class);
        tous.addAll(composants(fenetre.getJMenuBar(), AbstractButton.class));
        for (AbstractButton b : tous) if (b.getText().equals(texte)) return b;
        throw new AssertionError("pas de bouton " + texte);
    }

    private void clic(String texte) throws Exception {
        surEdt(() -> bouton(texte).doClick());
    }

    private String entete() {
        StringBuilder sb = new StringBuilder();
        // Joins every label's text with spaces in component order, so assertions can match text
        // spread over several labels, such as difficulty, time and error count.
        for (JLabel l : composants(fenetre.getContentPane(), JLabel.class)) sb.append(l.getText()).append(' ');
        return sb.toString();
    }

    private void cliquer(int ligne, int col) throws Exception {
        // Presses at index * 54 + 27 on each axis; cell (8, 8) becomes (459, 459), which must fall
        // inside that cell of the panel.
        surEdt(() -> panneau.dispatchEvent(new MouseEvent(panneau, MouseEvent.MOUSE_PRESSED, 0, 0,
            col * 54 + 27, ligne * 54 + 27, 1, false)));
    }

    private void touche(int code) throws Exception {
        surEdt(() -> panneau.dispatchEvent(new KeyEvent(panneau, KeyEvent.KEY_PRESSED, 0, 0, code,
            KeyEvent.CHAR_UNDEFINED)));
    }

    /** Première case vide {ligne, col} à partir de l'indice donné. */
    private int[] caseVide(int depuis) {
        // Bounded to the 81 cells, so it fails with a clear message when no empty cell is left
        // after depuis.
        for (int k = depuis; k < 81; k++) if (grille.estVide(k / 9, k % 9)) return new int[] {k / 9, k % 9};
        throw new AssertionError("aucune case vide");
    }

    private int[] caseFixe() {
        for (int k = 0; ; k++) if (grille.estFixe(k / 9, k % 9)) return new int[] {k / 9, k % 9};
    }

    /**
     * Gives a digit always different from the solution: 3 gives 4, and 9 gives 1.
     */
    private int faux(int[] c) { return grille.getSolution(c[0], c[1]) % 9 + 1; }

    private int cellulesVides() {
        int n = 0;
        for (int k = 0; k < 81; k++) if (grille.estVide(k / 9, k % 9)) n++;
        return n;
    }

    // =========================================================
    // PARTIES DU JEU
    // =========================================================

    @Test
    void demarrageAfficheLeSplashPuisUnePartieMoyenneChronometree() throws Exception {
        // Main runs on its own thread so the test can watch for the 480-pixel-wide splash JWindow
        // while startup is still going on.
        Thread main = new Thread(() -> Main.main(new String[0]));
        main.start();
        boolean splash = false;
        while (main.isAlive() && !splash) {
            for (Window w : Window.getWindows())
                splash |= w instanceof JWindow && w.isShowing() && w.getWidth() == 480;
            Thread.sleep(50);
        }
        assertTrue(splash, "splash affiché");
        main.join();
        // After Main returns, polls for up to about five seconds for the shown main window and
        // takes its fields.
        for (int essai = 0; fenetre == null && essai < 100; essai++) {
            for (Window w : Window.getWindows())
                if (w instanceof FenetrePrincipale && w.isShowing()) prendre((FenetrePrincipale) w);
            Thread.sleep(50);
        }
        assertEquals("Studio Exemple Sudoku", fenetre.getTitle());
        assertTrue(entete().contains("Difficulté : Moyen Temps : 00:00 Erreurs : 0"), entete());
        assertTrue(cellulesVides() <= 45);
        for (int k = 0; k < 81; k++)
            assertEquals(grille.estFixe(k / 9, k % 9), !grille.estVide(k / 9, k % 9));
        // Waits just over two seconds so the timer must have moved the header off 00:00.
        Thread.sleep(2200);
        assertFalse(entete().contains("00:00"), entete());
    }

    @Test
    void nouvellePartieRemetToutAZeroEtAnnulerGardeLaPartie() throws Exception {
        ouvrir();
        int[] c = caseVide(0);
        cliquer(c[0], c[1]);
        touche(KeyEvent.VK_0 + faux(c));
        // Clicks the digit button 5 so that a selected digit exists for the reset checks below.
        clic("5");
        assertTrue(entete().contains("Erreurs : 1"));

        assertEquals("Choisissez la difficulté :", repondre(() -> bouton("Nouveau").doClick(), "Facile"));
        assertTrue(entete().contains("Difficulté : Facile Temps : 00:00 Erreurs : 0"), entete());
        assertTrue(cellulesVides() <= 35);
        // The new game must also clear the panel's selection (-1), the chosen digit (0) and every
        // toggle button.
        assertEquals(-1, panneau.getLigneSelectionnee());
        assertEquals(0, fenetre.getChiffreSelectionne());
        for (JToggleButton b : composants(fenetre.getContentPane(), JToggleButton.class)) assertFalse(b.isSelected());

        // Un chiffre choisi, puis une partie lancée par le menu Difficulté (sans dialogue)
        clic("5");
        // The Difficulté menu item starts a game at once, with no dialog, and must also drop the
        // chosen digit.
        clic("Difficile");
        assertTrue(entete().contains("Difficile"));
        assertTrue(cellulesVides() <= 55);
        assertEquals(0, fenetre.getChiffreSelectionne());
        assertFalse(bouton("5").isSelected());
        c = caseVide(0);
        clic("7");
        // With digit 7 chosen on its button, clicking an empty cell places 7 there.
        cliquer(c[0], c[1]);
        assertEquals(7, grille.getValeur(c[0], c[1]));

        // Answering Annuler to the new game dialog must leave the current grid and difficulty
        // untouched.
        repondre(() -> bouton("Nouvelle partie").doClick(), "Annuler");
        assertEquals(7, grille.getValeur(c[0], c[1]));
        assertTrue(entete().contains("Difficile"));
    }

    @Test
    void saisieAuClavierOuParLesChiffres() throws Exception {
        ouvrir();
        int[] c = caseVide(0);
        cliquer(c[0], c[1]);
        touche(KeyEvent.VK_0 + faux(c));
        assertEquals(faux(c), grille.getValeur(c[0], c[1]));
        assertTrue(grille.estErreur(c[0], c[1]));
        assertTrue(entete().contains("Erreurs : 1"));
        touche(KeyEvent.VK_NUMPAD0 + grille.getSolution(c[0], c[1]));
        assertFalse(grille.estErreur(c[0], c[1]));
        // Correcting the value clears the cell's error, but the error count stays at 1.
        assertTrue(entete().contains("Erreurs : 1"));

        int[] d = caseVide(c[0] * 9 + c[1] + 1);
        clic(String.valueOf(grille.getSolution(d[0], d[1])));
        cliquer(d[0], d[1]);
        assertEquals(grille.getSolution(d[0], d[1]), grille.getValeur(d[0], d[1]));

        int[] f = caseFixe();
        int donne = grille.getValeur(f[0], f[1]);
        cliquer(f[0], f[1]);
        // A different digit typed on a given cell changes nothing and adds no error.
        touche(KeyEvent.VK_0 + donne % 9 + 1);
        assertEquals(donne, grille.getValeur(f[0], f[1]));
        assertTrue(entete().contains("Erreurs : 1"));
    }

    @Test
    void flechesDeplacentLaSelectionJusquAuxBords() throws Exception {
        ouvrir();
        cliquer(0, 0);
        // Up and left at (0, 0) leave the selection in place, so only the move right takes effect,
        // giving (0, 1).
        touche(KeyEvent.VK_UP);
        touche(KeyEvent.VK_LEFT);
        touche(KeyEvent.VK_RIGHT);
        assertEquals(0, panneau.getLigneSelectionnee());
        assertEquals(1, panneau.getColSelectionnee());
        cliquer(8, 8);
        // Down and right at (8, 8) leave the selection in place, so only the move up takes effect,
        // giving (7, 8).
        touche(KeyEvent.VK_DOWN);
        touche(KeyEvent.VK_RIGHT);
        touche(KeyEvent.VK_UP);
        assertEquals(7, panneau.getLigneSelectionnee());
        assertEquals(8, panneau.getColSelectionnee());
    }

    @Test
    void effacerVideLaCaseSaufUneCaseDonnee() throws Exception {
        ouvrir();
        int[] c = caseVide(0);
        cliquer(c[0], c[1]);
        touche(KeyEvent.VK_0 + faux(c));
        // The Effacer button and Backspace both empty a cell the player filled and clear its
        // error.
        clic("Effacer");
        assertTrue(grille.estVide(c[0], c[1]));
        assertFalse(grille.estErreur(c[0], c[1]));
        touche(KeyEvent.VK_0 + faux(c));
        touche(KeyEvent.VK_BACK_SPACE);
        assertTrue(grille.estVide(c[0], c[1]));

        int[] f = caseFixe();
        cliquer(f[0], f[1]);
        clic("Effacer");
        // Effacer leaves a given cell filled.
        assertFalse(grille.estVide(f[0], f[1]));
    }

    @Test
    void indiceRemplitLaCaseOuExpliquePourquoiNon() throws Exception {
        ouvrir();
        // With no cell selected, the hint only shows a message.
        assertTrue(repondre(() -> bouton("Indice").doClick(), JOptionPane.OK_OPTION)
            .startsWith("Sélectionnez d'abord une cellule"));

        int[] f = caseFixe();
        cliquer(f[0], f[1]);
        assertEquals("Cette cellule est déjà remplie.",
            repondre(() -> bouton("Indice").doClick(), JOptionPane.OK_OPTION));

        int[] c = caseVide(0);
        cliquer(c[0], c[1]);
        touche(KeyEvent.VK_0 + faux(c));
        surEdt(() -> fenetre.getJMenuBar().getMenu(1).getItem(0).doClick()); // Aide > Indice
        // A hint on a wrong entry replaces it with the solution and clears the error.
        assertEquals(grille.getSolution(c[0], c[1]), grille.getValeur(c[0], c[1]));
        assertFalse(grille.estErreur(c[0], c[1]));
        assertEquals("Cette cellule est déjà correcte !",
            repondre(() -> bouton("Indice").doClick(), JOptionPane.OK_OPTION));
    }

    @Test
    void verifierDonneLesCasesRestantesPuisLesErreurs() throws Exception {
        ouvrir();
        // With no mistakes, Vérifier reports the number of empty cells, read just before the
        // click.
        assertEquals("Bonne progression ! Il reste " + cellulesVides() + " case(s) à remplir.",
            repondre(() -> bouton("Vérifier").doClick(), JOptionPane.OK_OPTION));
        int[] c = caseVide(0);
        cliquer(c[0], c[1]);
        touche(KeyEvent.VK_0 + faux(c));
        assertEquals("Vous avez commis 1 erreur(s). Continuez !",
            repondre(() -> bouton("Vérifier").doClick(), JOptionPane.OK_OPTION));
    }

    @Test
    void victoireArreteLeChronoEtOuiProposeUneNouvellePartie() throws Exception {
        ouvrir();
        int[] derniere = null;
        for (int k = 0; k < 81; k++) {
            if (!grille.estVide(k / 9, k % 9)) continue;
            // Fills every empty cell except the last one directly through the grid, keeping the
            // previous empty cell until the next is found, so that only the final key press goes
            // through the panel.
            if (derniere != null) grille.saisirValeur(derniere[0], derniere[1], grille.getSolution(derniere[0], derniere[1]));
            derniere = new int[] {k / 9, k % 9};
        }
        cliquer(derniere[0], derniere[1]);
        int chiffre = grille.getSolution(derniere[0], derniere[1]);
        // The key press is passed to repondre because it opens the modal victory dialog on the
        // EDT.
        String msg = repondre(() -> panneau.dispatchEvent(new KeyEvent(panneau, KeyEvent.KEY_PRESSED, 0, 0,
            KeyEvent.VK_0 + chiffre, KeyEvent.CHAR_UNDEFINED)), JOptionPane.YES_OPTION);
        assertTrue(msg.contains("Félicitations") && msg.contains("Erreurs commises : <b>0</b>")
            && msg.contains("Temps écoulé : <b>00:0"), msg);
        // Answering Oui opens the difficulty dialog; answering Annuler there keeps the won grid on
        // screen.
        assertEquals("Choisissez la difficulté :", repondre(null, "Annuler"));

        String temps = entete();
        Thread.sleep(1200);
        // The header staying the same for 1.2 seconds shows the timer stopped at the win.
        assertEquals(temps, entete());
        // After a win, Vérifier shows the congratulations again, and the test closes it with Non.
        assertTrue(repondre(() -> bouton("Vérifier").doClick(), JOptionPane.NO_OPTION).contains("Félicitations"));
    }

    @Test
    void reglesDuJeu() throws Exception {
        ouvrir();
        assertTrue(repondre(() -> bouton("Règles du jeu").doClick(), JOptionPane.OK_OPTION)
            .contains("Règles du Sudoku"));
    }
}
