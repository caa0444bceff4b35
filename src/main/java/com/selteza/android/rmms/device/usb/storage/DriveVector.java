/*
 * Vector of drives whose adds, by index or at the end, go through a duplicate check against the
 * owning DriveManager's list. A drive whose getHashId matches a listed one is not added again.
 */
package com.selteza.android.rmms.device.usb.storage;

import com.selteza.android.structure.MemorySource;

import java.util.Vector;

/**
 * Vector of drives that ignores drives whose hash id is already present.
 */
@SuppressWarnings("rawtypes")
class DriveVector extends Vector {
        /**
         * Its drives field is this same vector once DriveManager has built it, so the checks read
         * this vector's own contents.
         */
        final DriveManager owner;

        DriveVector(DriveManager owner) {
            this.owner = owner;
        }

        /**
         * Silently ignores a duplicate; the caller gets no sign that the insert was skipped.
         */
        public synchronized void addAt(int index, MemorySource drive) {
            for (Object item : owner.drives.toArray()) {
                if (item instanceof MemorySource) {
                    MemorySource source = (MemorySource)item;
                    if (source.getHashId() == drive.getHashId()) {
                        return;
                    }
                }
            }
            super.add(index, drive);
        }

        /**
         * Returns false for a duplicate; otherwise returns the result of Vector.add.
         */
        public synchronized boolean addDrive(MemorySource drive) {
            for (Object item : owner.drives.toArray()) {
                if (item instanceof MemorySource) {
                    MemorySource source = (MemorySource)item;
                    if (source.getHashId() == drive.getHashId()) {
                        return false;
                    }
                }
            }
            return super.add(drive);
        }

        @Override
        public void add(int index, Object item) {
            addAt(index, (MemorySource)item);
        }

        /**
         * Every element passed in must be a MemorySource; anything else fails the cast.
         */
        @Override
        public boolean add(Object item) {
            return addDrive((MemorySource)item);
        }
    }
