<P><SST>0</SST>
<PBS><BD><I>BDID</I><S>100,100</S><BC>0x000000</BC>
<R><TE><I>UP0</I><S>100,12</S><L>0,0</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
</BD></PBS>
<PGD>
<ITEM><I>TTID</I><DATA><TX>Upgrade</TX></DATA></ITEM>
<ITEM><I>UP0</I><DATA><TX>Get the full version</TX><EUR>http://store.example/upgrade?app=pv</EUR><CMD>Upgrade</CMD></DATA></ITEM>
</PGD>
</P>
