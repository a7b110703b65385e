/*
 * Builds the Sudoku game window and wires every menu item, button and timer tick to JeuController,
 * which owns the GrilleSudoku model and calls back into this window. The header labels, the grid
 * panel and the digit picker are views of the model. mettreAJourAffichage re-reads the elapsed
 * time, error count and difficulty from the model and repaints the grid. The digit armed in the
 * picker is kept in a field that the controller reads when a cell is clicked. A one-second Swing
 * timer advances the model's clock; the controller restarts it for each new game, and a win stops
 * it.
 */
package welvavex.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import welvavex.controller.JeuController;
import welvavex.model.GrilleSudoku;

/**
 * Fenêtre principale de l'application Sudoku.
 * Contient le panneau de la grille, l'affichage du temps et les contrôles.
 */
public class FenetrePrincipale extends JFrame {

    /**
     * Created first in the constructor because PanneauGrille and every listener built in
     * initialiserUI capture it; it is also the only route from this window to the model.
     */
    private JeuController    controller;
    private PanneauGrille    panneauGrille;
    private JLabel           labelTemps;
    private JLabel           labelErreurs;
    private JLabel           labelDifficulte;
    private JButton          btnNouveau;
    private JButton          btnIndice;
    private JButton          btnVerifier;
    private JButton          btnEffacer;
    private JPanel           panneauChiffres;
    /**
     * Each tick both advances the model's seconds and refreshes the header, so time is counted
     * only while this timer runs, and it is stopped on victory.
     */
    private Timer            timerAffichage;
    /**
     * 0 means no digit is armed; otherwise 1–9, set by the picker buttons and read by the
     * controller's celluleCliquee, which enters a digit only when this is above 0.
     */
    private int              chiffreSelectionne = 0;

    // Boutons de sélection de chiffre
    private JToggleButton[]  boutonsChiffres;
    /**
     * Makes the nine picker buttons mutually exclusive, so arming one digit unselects the
     * previously armed one.
     */
    private ButtonGroup      groupeChiffres;

    /**
     * Constructeur de la fenêtre principale.
     */
    public FenetrePrincipale() {
        // The controller's constructor only stores this window and builds an empty grid, so it is
        // safe to pass this before any component exists.
        controller = new JeuController(this);
        // Must run before the first game: nouvellePartie calls back into getPanneauGrille,
        // deselectionnerChiffres, reinitialiserTimer and mettreAJourAffichage, which use the
        // panel, button group, timer and labels created here.
        initialiserUI();
        // Starting the first game also starts the clock, through reinitialiserTimer.
        controller.nouvellePartie(GrilleSudoku.Difficulte.MOYEN);
    }

    // =========================================================
    // INITIALISATION DE L'INTERFACE
    // =========================================================

    private void initialiserUI() {
        setTitle("Studio Exemple Sudoku");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setResizable(false);
        setLayout(new BorderLayout(10, 10));
        getContentPane().setBackground(new Color(245, 245, 250));

        // Menu
        setJMenuBar(creerMenuBar());

        // Panneau en-tête
        add(creerPanneauEnTete(), BorderLayout.NORTH);

        // Grille de Sudoku
        panneauGrille = new PanneauGrille(controller);
        // A GridBagLayout with a single component and default constraints centres the grid at its
        // preferred size instead of stretching it across the centre region.
        JPanel centreWrapper = new JPanel(new GridBagLayout());
        centreWrapper.setBackground(new Color(245, 245, 250));
        centreWrapper.setBorder(new EmptyBorder(5, 15, 5, 15));
        centreWrapper.add(panneauGrille);
        add(centreWrapper, BorderLayout.CENTER);

        // Panneau droit : chiffres + contrôles
        add(creerPanneauDroit(), BorderLayout.EAST);

        // Timer
        timerAffichage = new Timer(1000, e -> {
            controller.incrementerTemps();
            mettreAJourAffichage();
        });

        // Called after every component is added so the frame takes its size from their preferred
        // sizes; the centring on the next line then uses that final size.
        pack();
        setLocationRelativeTo(null); // Centrer à l'écran
    }

    // ---------------------------------------------------------
    // Menu
    // ---------------------------------------------------------
    private JMenuBar creerMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        // Menu Jeu
        JMenu menuJeu = new JMenu("Jeu");
        menuJeu.setMnemonic(KeyEvent.VK_J);

        JMenuItem itemNouveau = new JMenuItem("Nouvelle partie");
        itemNouveau.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
            java.awt.event.InputEvent.CTRL_MASK));
        // Goes through the difficulty dialog, unlike the Difficulté submenu items, which start a
        // game directly.
        itemNouveau.addActionListener(e -> demanderNouvellePartie());

        JMenu sousmenuDifficulte = new JMenu("Difficulté");
        for (GrilleSudoku.Difficulte d : GrilleSudoku.Difficulte.values()) {
            JMenuItem item = new JMenuItem(d.toString());
            // The loop variable is a fresh effectively final value on each iteration, so each item
            // starts a game with its own level.
            item.addActionListener(e -> controller.nouvellePartie(d));
            sousmenuDifficulte.add(item);
        }

        JMenuItem itemQuitter = new JMenuItem("Quitter");
        itemQuitter.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
            java.awt.event.InputEvent.CTRL_MASK));
        itemQuitter.addActionListener(e -> System.exit(0));

        menuJeu.add(itemNouveau);
        menuJeu.add(sousmenuDifficulte);
        menuJeu.addSeparator();
        menuJeu.add(itemQuitter);

        // Menu Aide
        JMenu menuAide = new JMenu("Aide");
        JMenuItem itemIndice = new JMenuItem("Indice");
        // Ctrl+H acts on the cell selected in the grid panel; the controller shows a message when
        // none is selected, when the cell is fixed, or when it already holds the solution.
        itemIndice.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,
            java.awt.event.InputEvent.CTRL_MASK));
        itemIndice.addActionListener(e -> controller.demanderIndice());
        JMenuItem itemRegles = new JMenuItem("Règles du jeu");
        itemRegles.addActionListener(e -> afficherRegles());

        menuAide.add(itemIndice);
        menuAide.add(itemRegles);

        menuBar.add(menuJeu);
        menuBar.add(menuAide);
        return menuBar;
    }

    // ---------------------------------------------------------
    // En-tête
    // ---------------------------------------------------------
    private JPanel creerPanneauEnTete() {
        JPanel panneau = new JPanel(new BorderLayout());
        panneau.setBackground(new Color(63, 81, 181));
        panneau.setBorder(new EmptyBorder(12, 20, 12, 20));

        // Titre du jeu
        JLabel titre = new JLabel("SUDOKU");
        titre.setFont(new Font("Arial", Font.BOLD, 26));
        titre.setForeground(Color.WHITE);

        // Infos : difficulté, temps, erreurs
        JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 20, 0));
        infoPanel.setOpaque(false);

        // The text is a placeholder until the first mettreAJourAffichage replaces it with the
        // model's Difficulte.toString().
        labelDifficulte = creerLabelInfo("Moyen");
        labelTemps      = creerLabelInfo("00:00");
        // Unlike the two labels above it, the error label carries its own prefix and has no
        // category label, because mettreAJourAffichage rewrites it as "Erreurs : " plus the count.
        labelErreurs    = creerLabelInfo("Erreurs : 0");

        infoPanel.add(creerLabelCategorie("Difficulté :"));
        infoPanel.add(labelDifficulte);
        infoPanel.add(creerSeparateur());
        infoPanel.add(creerLabelCategorie("Temps :"));
        infoPanel.add(labelTemps);
        infoPanel.add(creerSeparateur());
        infoPanel.add(labelErreurs);

        panneau.add(titre, BorderLayout.WEST);
        panneau.add(infoPanel, BorderLayout.EAST);
        return panneau;
    }

    private JLabel creerLabelInfo(String texte) {
        JLabel label = new JLabel(texte);
        label.setFont(new Font("Arial", Font.BOLD, 14));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JLabel creerLabelCategorie(String texte) {
        JLabel label = new JLabel(texte);
        label.setFont(new Font("Arial", Font.PLAIN, 13));
        label.setForeground(new Color(180, 190, 230));
        return label;
    }

    private JSeparator creerSeparateur() {
        JSeparator sep = new JSeparator(JSeparator.VERTICAL);
        sep.setForeground(new Color(120, 130, 180));
        // A vertical separator has no useful preferred height inside a FlowLayout, so a 1×20 size
        // is set to make it visible between the header items.
        sep.setPreferredSize(new Dimension(1, 20));
        return sep;
    }

    // ---------------------------------------------------------
    // Panneau droit : sélecteur de chiffres + actions
    // ---------------------------------------------------------
    private JPanel creerPanneauDroit() {
        JPanel panneau = new JPanel();
        panneau.setLayout(new BoxLayout(panneau, BoxLayout.Y_AXIS));
        panneau.setBackground(new Color(245, 245, 250));
        panneau.setBorder(new EmptyBorder(10, 5, 10, 15));

        // --- Section Chiffres ---
        JLabel lblChiffres = new JLabel("Chiffres");
        lblChiffres.setFont(new Font("Arial", Font.BOLD, 13));
        lblChiffres.setAlignmentX(Component.CENTER_ALIGNMENT);
        panneau.add(lblChiffres);
        panneau.add(Box.createVerticalStrut(8));

        panneauChiffres = creerPanneauChiffres();
        panneau.add(panneauChiffres);
        panneau.add(Box.createVerticalStrut(20));

        // --- Section Actions ---
        JLabel lblActions = new JLabel("Actions");
        lblActions.setFont(new Font("Arial", Font.BOLD, 13));
        lblActions.setAlignmentX(Component.CENTER_ALIGNMENT);
        panneau.add(lblActions);
        panneau.add(Box.createVerticalStrut(8));

        // Bouton Effacer
        btnEffacer = creerBoutonAction("Effacer", new Color(120, 120, 120));
        btnEffacer.addActionListener(e -> controller.effacerCellule());
        panneau.add(btnEffacer);
        panneau.add(Box.createVerticalStrut(6));

        // Bouton Indice
        btnIndice = creerBoutonAction("Indice", new Color(0, 150, 136));
        btnIndice.addActionListener(e -> controller.demanderIndice());
        panneau.add(btnIndice);
        panneau.add(Box.createVerticalStrut(6));

        // Bouton Vérifier
        btnVerifier = creerBoutonAction("Vérifier", new Color(33, 150, 243));
        btnVerifier.addActionListener(e -> controller.verifierGrille());
        panneau.add(btnVerifier);
        panneau.add(Box.createVerticalStrut(6));

        // Bouton Nouveau
        btnNouveau = creerBoutonAction("Nouveau", new Color(63, 81, 181));
        btnNouveau.addActionListener(e -> demanderNouvellePartie());
        panneau.add(btnNouveau);

        return panneau;
    }

    // ---------------------------------------------------------
    // Grille de sélection de chiffres (3x3)
    // ---------------------------------------------------------
    private JPanel creerPanneauChiffres() {
        // A 3×3 GridLayout fills row by row, giving the usual keypad layout 1 2 3 / 4 5 6 / 7 8 9.
        JPanel panneau = new JPanel(new GridLayout(3, 3, 4, 4));
        panneau.setBackground(new Color(245, 245, 250));

        boutonsChiffres = new JToggleButton[9];
        groupeChiffres = new ButtonGroup();

        for (int i = 1; i <= 9; i++) {
            // A copy is needed because the lambda below can only capture an effectively final
            // variable, not the loop counter.
            final int chiffre = i;
            JToggleButton btn = new JToggleButton(String.valueOf(i));
            btn.setFont(new Font("Arial", Font.BOLD, 18));
            btn.setPreferredSize(new Dimension(52, 52));
            btn.setBackground(Color.WHITE);
            btn.setForeground(new Color(63, 81, 181));
            btn.setBorder(BorderFactory.createLineBorder(new Color(200, 200, 220), 1));
            btn.setFocusPainted(false);
            btn.setCursor(new Cursor(Cursor.HAND_CURSOR));

            // Mirrors the button's selected state into chiffreSelectionne after each click.
            btn.addActionListener(e -> {
                if (btn.isSelected()) {
                    chiffreSelectionne = chiffre;
                } else {
                    chiffreSelectionne = 0;
                }
            });

            // The array is 0-based, so digit 1 is stored at index 0 and digit 9 at index 8.
            boutonsChiffres[i - 1] = btn;
            groupeChiffres.add(btn);
            panneau.add(btn);
        }
        return panneau;
    }

    // ---------------------------------------------------------
    // Bouton standard des actions
    // ---------------------------------------------------------
    private JButton creerBoutonAction(String texte, Color couleur) {
        JButton btn = new JButton(texte);
        btn.setFont(new Font("Arial", Font.BOLD, 13));
        btn.setBackground(couleur);
        btn.setForeground(Color.WHITE);
        btn.setFocusPainted(false);
        btn.setBorderPainted(false);
        btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // BoxLayout stretches components up to their maximum size, so capping it keeps every
        // action button at 130×38 instead of the full panel width.
        btn.setMaximumSize(new Dimension(130, 38));
        btn.setPreferredSize(new Dimension(130, 38));
        // Under a Y_AXIS BoxLayout this centres the button horizontally, in line with the centred
        // section titles.
        btn.setAlignmentX(Component.CENTER_ALIGNMENT);
        return btn;
    }

    // =========================================================
    // ACTIONS
    // =========================================================

    /** Affiche la boîte de dialogue pour choisir une nouvelle partie. */
    private void demanderNouvellePartie() {
        Object[] options = {"Facile", "Moyen", "Difficile", "Annuler"};
        // showOptionDialog returns the index of the chosen option (0 Facile, 1 Moyen, 2 Difficile,
        // 3 Annuler), or JOptionPane.CLOSED_OPTION if the dialog is closed; Moyen is the
        // preselected default.
        int choix = JOptionPane.showOptionDialog(this,
            "Choisissez la difficulté :",
            "Nouvelle partie",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null, options, options[1]);

        // The indices follow the order of the options array, not the enum, so changing that array
        // requires changing these branches. Cancel and close match no branch and leave the current
        // game running.
        if (choix == 0) controller.nouvellePartie(GrilleSudoku.Difficulte.FACILE);
        else if (choix == 1) controller.nouvellePartie(GrilleSudoku.Difficulte.MOYEN);
        else if (choix == 2) controller.nouvellePartie(GrilleSudoku.Difficulte.DIFFICILE);
    }

    /** Affiche les règles du Sudoku. */
    private void afficherRegles() {
        String regles = "<html><body style='width:320px; font-family:Arial; font-size:13px;'>"
            + "<h2 style='color:#3F51B5;'>Règles du Sudoku</h2>"
            + "<p>Le Sudoku est un puzzle de logique sur une grille 9×9.</p>"
            + "<ul>"
            + "<li>Remplissez chaque case avec un chiffre de 1 à 9.</li>"
            + "<li>Chaque <b>ligne</b> doit contenir les chiffres 1 à 9 sans répétition.</li>"
            + "<li>Chaque <b>colonne</b> doit contenir les chiffres 1 à 9 sans répétition.</li>"
            + "<li>Chaque <b>bloc 3×3</b> doit contenir les chiffres 1 à 9 sans répétition.</li>"
            + "</ul>"
            + "<h3 style='color:#3F51B5;'>Commandes</h3>"
            + "<ul>"
            + "<li>Cliquez sur une case, puis sélectionnez un chiffre.</li>"
            + "<li>Ou cliquez sur une case et tapez un chiffre au clavier (1-9).</li>"
            + "<li>Touche <b>Suppr</b> ou <b>0</b> pour effacer une case.</li>"
            + "</ul></body></html>";

        // A JLabel renders text that begins with <html>, and the width in the body style makes the
        // lines wrap at about 320 pixels.
        JOptionPane.showMessageDialog(this, new JLabel(regles), "Règles du jeu",
            JOptionPane.INFORMATION_MESSAGE);
    }

    // =========================================================
    // MISE À JOUR DE L'AFFICHAGE
    // =========================================================

    /** Met à jour le temps, le compteur d'erreurs, la difficulté et la grille. */
    public void mettreAJourAffichage() {
        // Returns early when there is no grid.
        if (controller.getGrille() == null) return;

        GrilleSudoku grille = controller.getGrille();
        int sec = grille.getSecondesEcoulees();
        // Splits the elapsed seconds into minutes and seconds with two digits each, e.g. 125
        // seconds gives "02:05" and 3725 gives "62:05".
        labelTemps.setText(String.format("%02d:%02d", sec / 60, sec % 60));
        labelErreurs.setText("Erreurs : " + grille.getErreurs());
        labelDifficulte.setText(grille.getDifficulte().toString());
        // Only requests a repaint; the grid panel draws from the model when Swing next paints it.
        panneauGrille.repaint();
    }

    /** Démarre le timer. */
    public void demarrerTimer() { timerAffichage.start(); }

    /** Arrête le timer. */
    public void arreterTimer() { timerAffichage.stop(); }

    /** Réinitialise le timer. */
    public void reinitialiserTimer() {
        // Stopping first then starting restarts the countdown, so the first tick comes a full
        // second after the new game; the seconds count itself is reset to 0 by the model's
        // nouvellePartie.
        timerAffichage.stop();
        timerAffichage.start();
    }

    // =========================================================
    // ACCESSEURS
    // =========================================================

    public int getChiffreSelectionne() { return chiffreSelectionne; }

    /**
     * Called by the controller at each new game so that no digit stays armed from the previous
     * one.
     */
    public void deselectionnerChiffres() {
        // A ButtonGroup ignores setSelected(false) on its selected button, so the group itself is
        // cleared; this does not run the action listener, hence the field is reset here too.
        groupeChiffres.clearSelection();
        chiffreSelectionne = 0;
    }

    /**
     * The controller uses it for the selected cell (getLigneSelectionnee, getColSelectionnee, both
     * negative when none is selected) and to clear the selection on a new game.
     */
    public PanneauGrille getPanneauGrille() { return panneauGrille; }

    /**
     * Affiche la boîte de dialogue de victoire.
     *
     * @param erreurs    nombre d'erreurs commises
     * @param secondes   temps mis pour résoudre
     */
    public void afficherVictoire(int erreurs, int secondes) {
        // Stopped before the dialog, so the dialog's wait adds no time; if the player declines a
        // new game, the clock stays stopped on the winning time.
        arreterTimer();
        // The time is shown the same way as in the header, e.g. secondes = 95 gives "01:35".
        String msg = String.format(
            "<html><body style='width:250px; font-family:Arial; font-size:14px; text-align:center;'>"
            + "<h2 style='color:#4CAF50;'>🎉 Félicitations !</h2>"
            + "<p>Vous avez résolu la grille avec succès !</p>"
            + "<p>Erreurs commises : <b>%d</b></p>"
            + "<p>Temps écoulé : <b>%02d:%02d</b></p>"
            + "</body></html>",
            erreurs, secondes / 60, secondes % 60
        );
        int rep = JOptionPane.showConfirmDialog(this, new JLabel(msg),
            "Partie terminée", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
        // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so this matches "Oui"; "Non" or
        // closing the dialog leaves the solved grid displayed.
        if (rep == JOptionPane.OK_OPTION) demanderNouvellePartie();
    }
}
