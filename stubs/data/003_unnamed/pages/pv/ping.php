<P><SST>0</SST></P>
