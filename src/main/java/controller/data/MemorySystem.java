/*
 * Saves and restores game state in one savestate file under the user home using Java
 * serialization. The objects are written in a fixed order: design map, file tree, colour mode,
 * sound mute, ten mission flags, introducedTed and display mode. load reads them back in the same
 * order, accepting older files that lack the last entries, then rebuilds NAND counts and uploads
 * scores; any other failure resets to a new game. loadColorOnly and loadDispModeOnly skip objects
 * by position to reach a single value, so a change to the write order must be made in all four
 * methods.
 */
package controller.data;

import controller.ui.Options;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Design;

import utils.Logger;
import utils.Resources;
import utils.ScoreUtil;

public class MemorySystem {

    /**
     * Set by load's finally block after every attempt, whether it succeeded or not.
     */
    private static boolean loaded = false;

    /**
     * Write errors are logged, not thrown, so callers cannot tell whether the save worked.
     */
    public static void save() {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(Resources.getUserHome() + "savestate"))) {
            oos.writeObject(DesignRepo.designMap);
            oos.writeObject(FileSystemRoot.root);
            oos.writeObject(Options.colorMode);
            oos.writeObject(Options.soundMute);
            oos.writeObject(MissionControl.multiLogicCompleted);
            oos.writeObject(MissionControl.multiOrCompleted);
            oos.writeObject(MissionControl.multiNotCompleted);
            oos.writeObject(MissionControl.muxesCompleted);
            oos.writeObject(MissionControl.demuxesCompleted);
            oos.writeObject(MissionControl.adderCompleted);
            oos.writeObject(MissionControl.aluCompleted);
            oos.writeObject(MissionControl.registerCompleted);
            oos.writeObject(MissionControl.ramCompleted);
            oos.writeObject(MissionControl.counterCompleted);
            oos.writeObject(MissionControl.introducedTed);
            oos.writeObject(Options.dispMode);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public static boolean load() {

        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(Resources.getUserHome() + "savestate"))) {


            // Unchecked casts; content of the wrong type throws, and the outer catch then resets
            // the game.
            DesignRepo.designMap = (Map<String, Design>) ois.readObject();
            FileSystemRoot.root = (List<model.File>) ois.readObject();
            Options.setColorMode((Integer) ois.readObject());
            Options.setSoundMute((Boolean) ois.readObject());
            MissionControl.multiLogicCompleted = (Boolean) ois.readObject();
            MissionControl.multiOrCompleted = (Boolean) ois.readObject();
            MissionControl.multiNotCompleted = (Boolean) ois.readObject();
            MissionControl.muxesCompleted = (Boolean) ois.readObject();
            MissionControl.demuxesCompleted = (Boolean) ois.readObject();
            MissionControl.adderCompleted = (Boolean) ois.readObject();
            MissionControl.aluCompleted = (Boolean) ois.readObject();
            MissionControl.registerCompleted = (Boolean) ois.readObject();
            MissionControl.ramCompleted = (Boolean) ois.readObject();
            MissionControl.counterCompleted = (Boolean) ois.readObject();
            try {
                // Older saves end before this flag; it is then taken as true if any of the first
                // three missions is completed.
                MissionControl.introducedTed = (Boolean) ois.readObject();
            } catch (Exception e) {
                Logger.log("Found old savestate... fixing to new version");
                MissionControl.introducedTed = MissionControl.multiLogicCompleted | MissionControl.multiOrCompleted | MissionControl.multiNotCompleted;
            }

            //convert world save to correct code format
            if (DesignRepo.designMap.get("XOR4B") != null) {
                // DesignRepo gives these two types fixed dependency lists, so their counts do not
                // read the code.
                DesignRepo.designMap.get("XOR4B").code = null;
            }
            if (DesignRepo.designMap.get("OR4B") != null) {
                DesignRepo.designMap.get("OR4B").code = null;
            }

            try {
                // Display mode is the last object; if it is missing the current mode stays, and
                // setDispMode is called only when the value differs.
                int newDispMode = (int) ois.readObject();
                if (Options.dispMode != newDispMode) {
                    Options.setDispMode(newDispMode);
                }
            } catch (Exception e) {
                Logger.log("Found old savestate...");
            }

            // The second pass recomputes each completed design using the counts the first pass
            // stored, so a design handled before its parts no longer keeps 0 from them.
            for (int i = 0; i < 2; i++) {
                for (Design d : DesignRepo.designMap.values()) {
                    if (d.completed) {
                        DesignRepo.calcStatsAndDependencies(d);
                    }
                }
            }

            for (Design d : DesignRepo.designMap.values()) {
                if (d.completed) {
                    // updateAllScores runs once after each upload, so it runs once per completed
                    // design.
                    ScoreUtil.uploadScore(d.name, DesignRepo.getNandCount(d.name));
                    ScoreUtil.updateAllScores();
                }
            }

        } catch (Exception e) {
            Logger.log("Couldn't find savestate... creating new one");
            // A save that fails midway has replaced part of the state, so the new game starts
            // from a clean one; reset also restores the colour and sound options.
            reset();
            return false;
        } finally {
            loaded = true;
        }

        return true;
    }

    /**
     * Gives every shared map and the file tree new empty instances before rebuilding the default
     * folders, so those defaults are not added to the old tree; then starts the game.
     */
    public static void reset() {
        DesignRepo.designMap = new HashMap<>();
        DesignRepo.statsMap = new HashMap<>();
        DesignRepo.dependencyMap = new HashMap<>();
        DesignRepo.altImplMap = new HashMap<>();

        FileSystemRoot.root = new ArrayList<>();
        Options.setColorMode(0);
        Options.setSoundMute(false);
        MissionControl.counterCompleted = false;
        MissionControl.introducedTed = false;
        MissionControl.ramCompleted = false;
        MissionControl.registerCompleted = false;
        MissionControl.aluCompleted = false;
        MissionControl.adderCompleted = false;
        MissionControl.demuxesCompleted = false;
        MissionControl.muxesCompleted = false;
        MissionControl.multiNotCompleted = false;
        MissionControl.multiOrCompleted = false;
        MissionControl.multiLogicCompleted = false;

        FileSystemRoot.reset();
        MissionControl.startGame();
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Checks the current location first; if only the default-home file exists it is copied over,
     * and the result tells whether the copy now exists.
     */
    public static boolean saveStateExists() {
        File file = new File(Resources.getUserHome() + "savestate");
        File fileOld = new File(Resources.defaultUserHome + "savestate");
        if (file.exists()) {
            return true;
        } else if (fileOld.exists()) {
            try {
                Files.copy(fileOld.toPath(), file.toPath());
            } catch (IOException e) {
                Logger.log(e);
            }
            return file.exists();
        } else {
            return false;
        }
    }

    /**
     * Skips the design map and the file tree; the third object is the colour mode. Errors are
     * logged and leave the colour unchanged.
     */
    public static void loadColorOnly(){

        try(ObjectInputStream ois = new ObjectInputStream(new FileInputStream(Resources.getUserHome() + "savestate"))) {
            ois.readObject();
            ois.readObject();
            Options.setColorMode((Integer) ois.readObject());
        } catch (ClassNotFoundException | IOException e) {
            Logger.log(e);
        }
    }

    /**
     * Skips fourteen objects (map, tree, colour, sound and the ten mission flags), then
     * introducedTed, which older saves may lack, then sets dispMode directly without setDispMode;
     * errors print stack traces instead of using Logger.
     */
    public static void loadDispModeOnly(){
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(Resources.getUserHome() + "savestate"))) {
            ois.readObject();
            ois.readObject();
            ois.readObject();
            ois.readObject();
            ois.readObject();
            ois.readObject();
            ois.readObject();
            ois.readObject();
            ois.readObject();
            ois.readObject();
            ois.readObject();
            ois.readObject();
            ois.readObject();
            ois.readObject();
            try {
                ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Options.dispMode = (int) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
