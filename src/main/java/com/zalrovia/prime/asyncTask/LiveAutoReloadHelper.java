/*
 * Switches live playback to another entry of the shared playlist that has the same channel name
 * once quality tags are stripped. normalizeName decides which entries are the same channel, and
 * qualityRank orders those variants from 0 (best) to 6 (unknown). The search first takes the
 * nearest variant that is worse than the current one, and if there is none it wraps to the
 * best-ranked variant. On a match it writes the new index and stream id into the shared static
 * state, then asks the activity to stop, play and show the name, in that order.
 */
package com.zalrovia.prime.asyncTask;

import android.widget.Toast;

import com.zalrovia.prime.activity.LiveTvActivity1;
import com.zalrovia.prime.model.LiveChannel;
import com.zalrovia.prime.model.LivePlaylist;

import java.util.ArrayList;

public class LiveAutoReloadHelper {

    /**
     * Drops quality tags (with optional digits), trailing digits and non-alphanumerics, so "ESPN
     * FHD" and "ESPN HD²" both become "espn"; a null name gives "", which the caller treats as no
     * match.
     */
    private static String normalizeName(String name){
        if(name == null) return "";
        return name
                .toLowerCase()
                .replaceAll("(?i)\\b(fhd|fullhd|hd|sd|uhd|4k|h265|hevc)\\d*\\b", " ")
                .replaceAll("\\d+$", " ")
                .replaceAll("[^a-z0-9]+", " ")
                .trim();
    }

    /**
     * Lower is better: fhd 0, hd 2, sd 4, other 6, plus one when the name contains "²"; fhd is
     * tested first because "fhd" also ends in "hd". For example, "ESPN HD²" gives 3.
     */
    private static int qualityRank(String name){
        if(name == null) return 6;
        String n = name.toLowerCase();
        if(n.contains("fhd")) return n.contains("²") ? 1 : 0;
        if(n.contains(" hd") || n.endsWith("hd")) return n.contains("²") ? 3 : 2;
        if(n.contains(" sd") || n.endsWith("sd")) return n.contains("²") ? 5 : 4;
        return 6;
    }

    public static boolean switchToNextSimilar(LiveTvActivity1 activity) {
        if (activity == null) return false;

        try {
            ArrayList<LiveChannel> list = LivePlaylist.channels;
            if (list == null || list.isEmpty()) return false;

            int currentIndex = LivePlaylist.playingIndex;
            if (currentIndex < 0 || currentIndex >= list.size()) return false;

            LiveChannel current = list.get(currentIndex);
            String currentName = normalizeName(current.name);
            if(currentName.isEmpty()) return false;
            int currentRank = qualityRank(current.name);

            int bestIndex = -1;
            // 99 is above any real rank, so the first candidate always replaces it.
            int bestRank = 99;

            // primeiro procura a próxima versão de menor qualidade do mesmo canal
            for (int i = 0; i < list.size(); i++) {
                if (i == currentIndex) continue;

                LiveChannel item = list.get(i);
                String norm = normalizeName(item.name);

                if (!currentName.equals(norm)) continue;

                int rank = qualityRank(item.name);

                // Only strictly worse ranks count, and the nearest one wins; current rank 2 with
                // candidates 0, 4 and 5 picks 4, and ties keep the earliest index.
                if (rank > currentRank && rank < bestRank) {
                    bestIndex = i;
                    bestRank = rank;
                }
            }

            // se não achou, volta para a versão de maior qualidade disponível
            if (bestIndex == -1) {
                // Wraps to the lowest rank among the other same-name entries, which may equal or
                // beat the current rank.
                int bestWrapRank = 99;
                for (int i = 0; i < list.size(); i++) {
                    if (i == currentIndex) continue;

                    LiveChannel item = list.get(i);
                    String norm = normalizeName(item.name);

                    if (!currentName.equals(norm)) continue;

                    int rank = qualityRank(item.name);
                    if (rank < bestWrapRank) {
                        bestWrapRank = rank;
                        bestIndex = i;
                    }
                }
            }

            if (bestIndex != -1) {
                LiveChannel next = list.get(bestIndex);

                // Shared state is updated before the activity restarts playback.
                LivePlaylist.playingIndex = bestIndex;
                LiveTvActivity1.playingStreamId = next.streamId;

                Toast.makeText(activity,
                        "Tentando outra opção: " + next.name,
                        Toast.LENGTH_SHORT).show();

                activity.stopPlayback();
                activity.playStream();
                activity.showChannelName();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
